package com.obtalia.reloaded;

public final class R {
    public static final class array {
        public static final int br_reporting_emails=0x7f0d0000;
    }
    public static final class attr {
        public static final int default_icon=0x7f01008c;
        public static final int error_icon=0x7f01008d;
        public static final int loadingViewButtonStyle=0x7f0100a5;
        public static final int loadingViewProgressStyle=0x7f0100a4;
        public static final int loadingViewStyle=0x7f0100a3;
        public static final int lv_IdleButtonText=0x7f010095;
        public static final int lv_IdleIcon=0x7f01009a;
        public static final int lv_IdleIcon_marginBottom=0x7f01009b;
        public static final int lv_IdleText=0x7f010094;
        public static final int lv_IdleTextAppearance=0x7f0100a1;
        public static final int lv_IdleTextColor=0x7f010097;
        public static final int lv_IdleTextSize=0x7f010099;
        public static final int lv_background=0x7f01008e;
        public static final int lv_isLoading=0x7f01009c;
        public static final int lv_overlayMode=0x7f01009d;
        public static final int lv_overlayAlpha=0x7f01009e;
        public static final int lv_styles=0x7f01009f;
        public static final int lv_style=0x7f0100a0;
        public static final int lv_LoadingTextAppearance=0x7f0100a2;
        public static final int lv_showLoadingText=0x7f01008f;
        public static final int lv_showIdleText=0x7f010090;
        public static final int lv_showIdleIcon=0x7f010091;
        public static final int lv_showIdleButton=0x7f010092;
        public static final int lv_loadingText=0x7f010093;
        public static final int lv_loadingTextColor=0x7f010096;
        public static final int lv_loadingTextSize=0x7f010098;
    }
    public static final class bool {
        public static final int br_enable_email_reporting=0x7f0b0006;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200a7;
    }
    public static final class integer {
        public static final int br_app_id=0x7f0c0002;
    }
    public static final class raw {
        public static final int sslcakeystore=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int selnenia_bugreport_report=0x7f060050;
        public static final int selnenia_eyetracking_log_bulk=0x7f06004d;
        public static final int selnenia_eyetracking_register=0x7f06004c;
        public static final int selnenia_eyetracking_shared_prefs=0x7f06004e;
        public static final int selnenia_push_get_registration_settings=0x7f060055;
        public static final int selnenia_push_get_registration_settings_https=0x7f060056;
        public static final int selnenia_push_register=0x7f060051;
        public static final int selnenia_push_register_https=0x7f060052;
        public static final int selnenia_push_unregister=0x7f060053;
        public static final int selnenia_push_unregister_https=0x7f060054;
        public static final int selnenia_push_update_registration_settings=0x7f060057;
        public static final int selnenia_push_update_registration_settings_https=0x7f060058;
        public static final int selnenia_tracker_register=0x7f06004f;
        public static final int br_crash_dialog_message_default=0x7f060047;
        public static final int br_crash_dialog_message_reporting=0x7f060048;
        public static final int br_crash_dialog_negative_button_reporting=0x7f06004b;
        public static final int br_crash_dialog_positive_button_default=0x7f060049;
        public static final int br_crash_dialog_positive_button_reporting=0x7f06004a;
        public static final int br_crash_dialog_title_default=0x7f060045;
        public static final int br_crash_dialog_title_reporting=0x7f060046;
        public static final int br_report_email_subject=0x7f060044;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0082;
        public static final int AppTheme=0x7f0a0083;
        public static final int LoadingViewStyle=0x7f0a0084;
    }
    public static final class styleable {
        public static final int[] LazyImage={
            0x7f01008c, 0x7f01008d
        };
        public static final int LazyImage_default_icon=0;
        public static final int LazyImage_error_icon=1;
        public static final int[] LoadingView={
            0x7f01008e, 0x7f01008f, 0x7f010090, 0x7f010091,
            0x7f010092, 0x7f010093, 0x7f010094, 0x7f010095,
            0x7f010096, 0x7f010097, 0x7f010098, 0x7f010099,
            0x7f01009a, 0x7f01009b, 0x7f01009c, 0x7f01009d,
            0x7f01009e, 0x7f01009f, 0x7f0100a0, 0x7f0100a1,
            0x7f0100a2, 0x7f0100a3, 0x7f0100a4, 0x7f0100a5
        };
        public static final int LoadingView_lv_background=0;
        public static final int LoadingView_lv_showLoadingText=1;
        public static final int LoadingView_lv_showIdleText=2;
        public static final int LoadingView_lv_showIdleIcon=3;
        public static final int LoadingView_lv_showIdleButton=4;
        public static final int LoadingView_lv_loadingText=5;
        public static final int LoadingView_lv_IdleText=6;
        public static final int LoadingView_lv_IdleButtonText=7;
        public static final int LoadingView_lv_loadingTextColor=8;
        public static final int LoadingView_lv_IdleTextColor=9;
        public static final int LoadingView_lv_loadingTextSize=10;
        public static final int LoadingView_lv_IdleTextSize=11;
        public static final int LoadingView_lv_IdleIcon=12;
        public static final int LoadingView_lv_IdleIcon_marginBottom=13;
        public static final int LoadingView_lv_isLoading=14;
        public static final int LoadingView_lv_overlayMode=15;
        public static final int LoadingView_lv_overlayAlpha=16;
        public static final int LoadingView_lv_styles=17;
        public static final int LoadingView_lv_style=18;
        public static final int LoadingView_lv_IdleTextAppearance=19;
        public static final int LoadingView_lv_LoadingTextAppearance=20;
        public static final int LoadingView_loadingViewStyle=21;
        public static final int LoadingView_loadingViewProgressStyle=22;
        public static final int LoadingView_loadingViewButtonStyle=23;
    };
}
