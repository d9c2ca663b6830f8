package com.selnenia.bankofbeirut.checkinandwin.utils;

import android.content.Context;
import android.content.Intent;

import com.selnenia.bankofbeirut.checkinandwin.FacebookPageLikeActivity;

/**
 * Facebook helpers for the screens.
 */
public class FacebookUtils {

	/**
	 * The intent that opens the bank's Facebook page: the in-app like page.
	 */
	public static Intent getOpenFacebookIntent(Context context) {
		return new Intent(context, FacebookPageLikeActivity.class);
	}
}
