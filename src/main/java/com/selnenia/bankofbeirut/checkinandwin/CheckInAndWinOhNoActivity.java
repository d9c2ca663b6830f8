/*
 * Shows the failed check-in screen: it sets the Raleway font on two text views, gives the action
 * bar a fixed title with home navigation turned off, and closes itself when the go-back button is
 * pressed.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnenia.bankofbeirut.checkinandwin.utils.FontUtils;

public class CheckInAndWinOhNoActivity extends BaseActivity implements
		View.OnClickListener {

	FontUtils fonts;
	TextView txt1, txt2;
	Button btnBack ;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_and_win_oh_no);
		fonts = new FontUtils(this);

		btnBack = (Button) findViewById(R.id.oh_no_goback);
		btnBack.setOnClickListener(this);

		txt1 = (TextView) findViewById(R.id.txtCheckInPart1);
		txt2 = (TextView) findViewById(R.id.txtCheckInPart2);

		txt1.setTypeface(fonts.fontRalewayRegular);
		txt2.setTypeface(fonts.fontRalewayRegular);

		setupActionBar();
	}

	/**
	 * Home needs no handling because setupActionBar turns it off; every item falls through to the
	 * base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the action bar title and disables home navigation.
	 */
	private void setupActionBar() {
		getSupportActionBar().setTitle(getString(R.string.title_checkin_and_win));
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
	}

	/**
	 * Finishing returns to whichever activity started this one; clicks from any other view are
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oh_no_goback:
		    finish();
			break;
		default:
			break;
		}
	}
}
