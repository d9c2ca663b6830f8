/*
 * Loads three Raleway typefaces from the app's assets when constructed and exposes them as public
 * fields; each new instance reads the font files again.
 */
package com.selnenia.bankofbeirut.checkinandwin.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils
{
	public Typeface fontRalewayBold;
	public Typeface fontRalewayRegular;
	public Typeface fontRalewayExtraBold;
	
	public FontUtils(Context context) {
		fontRalewayBold = Typeface.createFromAsset(context.getAssets(), "raleway_bold.otf");
		fontRalewayRegular = Typeface.createFromAsset(context.getAssets(), "raleway_regular.otf");
		fontRalewayExtraBold = Typeface.createFromAsset(context.getAssets(), "raleway_extrabold.otf");
	}
}
