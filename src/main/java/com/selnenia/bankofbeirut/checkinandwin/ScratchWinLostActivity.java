/*
 * Shows the "you lost" screen with a single button. When pressed, the button returns RESULT_OK
 * with an "invite" flag to whoever is waiting for a result, then closes the screen.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.selnenia.bankofbeirut.checkinandwin.utils.FontUtils;

public class ScratchWinLostActivity extends BaseActivity {

    private Button mGoBack;
    private FontUtils fonts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch_win_loose);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        fonts = new FontUtils(this);

        mGoBack = (Button) findViewById(R.id.activity_scratch_win_button_next);

        //SET LISTENER TO BUTTON
        mGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The boolean extra is the only data in the result, and the result is always
                // RESULT_OK.
                intent.putExtra("invite", true);
                setResult(Activity.RESULT_OK, intent);
                finish();

            }
        });
    }
}
