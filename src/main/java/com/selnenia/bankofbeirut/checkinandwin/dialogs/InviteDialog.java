/*
 * Asks the user about an invitation in a non-cancelable dialog that shows a message above two
 * buttons labelled from the invite string resources, with its views built in code. onAttach stores
 * the activity used as the context for all views. onCreateView removes the title bar, builds a
 * white padded container holding a scroll view and a vertical wrapper, then adds the message and
 * the button row. Each button click is passed to the listener with this dialog; nothing here
 * dismisses the dialog, so that is left to the listener. The message must be set before the view
 * is created, because it is read only then.
 */
package com.selnenia.bankofbeirut.checkinandwin.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnenia.bankofbeirut.checkinandwin.R;

public class InviteDialog extends DialogFragment implements View.OnClickListener{
    private Context mContext;
    private RelativeLayout mContainer;
    private InviteDialogListener mListener;
    private Button mOkBtn;
    private Button mCancelBtn;
    private LinearLayout mWrapper;
    private String mMessage;

    /**
     * Every view below is created with this stored activity, so the dialog's content can only be
     * built after attachment.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    public void setDialogListener(InviteDialogListener l) {
        this.mListener = l;
    }

    private void initContentView() {
        // Turning off cancelation stops back presses and outside touches from closing the dialog;
        // only the buttons, through the listener, lead out.
        this.setCancelable(false);
        mWrapper = new LinearLayout(mContext);
        mWrapper.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mWrapper.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(mWrapper);
        mContainer = new RelativeLayout(mContext);
        mContainer.setBackgroundColor(getResources().getColor(R.color.white));
        mContainer.setPadding(30, 30, 30, 30);
        mContainer.addView(scrollView);
    }

    public void setMessage(String message){
        mMessage = message;
    }

    private void setupDialog(){
        // Clearing first keeps the text and buttons from being added twice if the wrapper already
        // has children.
        mWrapper.removeAllViews();
        TextView tv = new TextView(mContext);
        tv.setTextColor(Color.BLACK);
        tv.setPadding(15, 15, 15, 15);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(mMessage);
        mWrapper.addView(tv);

        LinearLayout buttonRow = new LinearLayout(mContext);

        mOkBtn = new Button(mContext);
        mOkBtn.setBackgroundResource(R.drawable.blue_button_selector);
        mOkBtn.setText(getString(R.string.invite_dialog_button_ok));
        mOkBtn.setTextColor(Color.WHITE);
        mOkBtn.setOnClickListener(this);

        mCancelBtn = new Button(mContext);
        mCancelBtn.setBackgroundResource(R.drawable.blue_button_selector);
        mCancelBtn.setText(getString(R.string.invite_dialog_button_cancel));
        mCancelBtn.setTextColor(Color.WHITE);
        mCancelBtn.setOnClickListener(this);

        // Zero width with weight 1 splits the row evenly between the buttons, and the two inner
        // margins leave a 20-pixel gap.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        cancelParams.setMargins(10, 0, 0, 0);
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        okParams.setMargins(0, 0, 10, 0);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0, 20, 0, 0);
        buttonRow.addView(mOkBtn, okParams);
        buttonRow.addView(mCancelBtn, cancelParams);
        mWrapper.addView(buttonRow, rowParams);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This must happen before the returned view becomes the dialog's content, since a window
        // rejects feature requests after content is set.
        getDialog().getWindow().requestFeature(
                Window.FEATURE_NO_TITLE);
        this.initContentView();
        this.setupDialog();
        return mContainer;
    }

    @Override
    public void onClick(View v) {
        if(mListener != null) {
            // Identity checks match the buttons created in setupDialog. Clicks on any other view,
            // or while no listener is set, do nothing.
            if(v == mOkBtn)
                mListener.onOkButtonClick(this, v);
            else if(v == this.mCancelBtn)
                mListener.onCancelButtonClick(this, v);
        }
    }

    /**
     * Handlers get the dialog so they can close it after acting on the choice.
     */
    public static interface InviteDialogListener {
        public void onOkButtonClick(InviteDialog dialog, View v);
        public void onCancelButtonClick(InviteDialog dialog, View v);
    }

}
