/*
 * Shows a scratch card for a voucher passed in the intent and sends the player on to a win or a
 * loss screen. onCreate reads the branch id, image URL, name and the Voucher from the extras. It
 * then shows the voucher value and makes a random display serial. onClick on the next button
 * checks the voucher's winning value. A non-zero value forwards the branch data, voucher and
 * serial to ScratchWinSuccessActivity, and zero opens ScratchWinLostActivity. This activity
 * finishes in both cases.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selnenia.bankofbeirut.checkinandwin.composites.WScratchView;
import com.selnenia.bankofbeirut.checkinandwin.local.objects.BundleExtras;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.Voucher;
import com.selnenia.bankofbeirut.checkinandwin.utils.FontUtils;

import java.security.SecureRandom;
import java.text.DecimalFormat;

public class ScratchWinActivity extends BaseActivity implements View.OnClickListener {

    private TextView mVoucherSerial;
    private TextView mVoucherValue;
    private TextView mVoucherTitle;
    private Button mNextButton;
    private WScratchView scratchView;
    private FontUtils fonts;
    private Voucher mVoucher;
    private String branchId;
    private String branchImageUrl;
    private String branchName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch_win);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        // getExtras() is dereferenced without a check, so the launching intent must carry extras.
        // The branch id and image URL are kept only so they can be forwarded on a win.
        branchId = getIntent().getExtras().getString(BundleExtras.EXTRA_BRANCH_ID);
        branchImageUrl = getIntent().getExtras().getString(BundleExtras.EXTRA_BRANCH_IMAGE);
        mNextButton = (Button) findViewById(R.id.activity_scratch_win_button_next);
        mNextButton.setOnClickListener(this);

        // set font
        fonts = new FontUtils(this);

        scratchView = (WScratchView) findViewById(R.id.scratch_view);
        mVoucher = getIntent().getParcelableExtra(BundleExtras.EXTRA_VOUCHER);

        mVoucherSerial = (TextView) findViewById(R.id.activity_scratch_win_textView_serial);
        mVoucherValue = (TextView) findViewById(R.id.activity_scratch_win_textView_value);
        mVoucherTitle = (TextView) findViewById(R.id.activity_scratch_win_textView_Title);


        mVoucherTitle.setTypeface(fonts.fontRalewayRegular);

        // The value gets a leading dollar sign, so a winning value of 25 shows "$25". The voucher
        // extra must be present or this line throws.
        mVoucherValue.setText("$" + String.valueOf(mVoucher.getWinningValue()));
        mVoucherValue.setTypeface(fonts.fontRalewayExtraBold);
        branchName=getIntent().getExtras().getString(BundleExtras.EXTRA_BRANCH_NAME);
        // generate random voucherID
        SecureRandom rnd = new SecureRandom();
        String s = "";
        // Builds four groups from numbers in the range 0 to 9998, each zero-padded to four digits,
        // so 42 becomes "0042". Each group is followed by a dash, giving for example
        // "0042-1234-0007-9000-".
        DecimalFormat dc = new DecimalFormat("0000");
        for (int i = 0; i < 4; i++) {
            int randomClientVoucherId = Math.abs(rnd.nextInt(9999));
            s += dc.format(randomClientVoucherId) + "-";

        }
        // Drops the trailing dash. The text shown here is what is later passed on as the client
        // voucher id.
        mVoucherSerial.setText(s.substring(0, s.length() - 1));

    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.activity_scratch_win_button_next:

                //CHECK IF THE USER WON OR NOT
                if (mVoucher.getWinningValue() != 0) {
                    intent = new Intent(ScratchWinActivity.this, ScratchWinSuccessActivity.class);
                    intent.putExtra(BundleExtras.EXTRA_BRANCH_ID, branchId);
                    intent.putExtra(BundleExtras.EXTRA_VOUCHER, mVoucher);
                    intent.putExtra(BundleExtras.EXTRA_BRANCH_NAME,branchName);
                    intent.putExtra(BundleExtras.EXTRA_BRANCH_IMAGE, branchImageUrl);
                    intent.putExtra(BundleExtras.EXTRA_CLIENT_VOUCHER_ID, mVoucherSerial.getText().toString());
                } else {
                    intent = new Intent(ScratchWinActivity.this, ScratchWinLostActivity.class);


                }
                startActivity(intent);
                // Finishing here means Back from the result screen does not return to this scratch
                // card.
                finish();
                break;
            default:
                break;
        }
    }
}
