package com.selnenia.bankofbeirut.checkinandwin;

import android.os.Bundle;

/**
 * The hidden page behind six taps on the About us header.
 */
public class EasterEggActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_easter_egg);
	}
}
