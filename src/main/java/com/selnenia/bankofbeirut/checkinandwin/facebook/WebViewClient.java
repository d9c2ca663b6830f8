package com.selnenia.bankofbeirut.checkinandwin.facebook;

import android.webkit.WebView;

/**
 * WebViewClient
 */
public class WebViewClient extends android.webkit.WebViewClient {

	/**
	 * Whether to click the first link after the next page load
	 */
	private boolean click = false;

	/**
	 * Load every url except about:blank in the same view
	 * 
	 * @param view
	 * @param url
	 * @return whether the url loading was overridden
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean shouldOverride = false;
		// about:blank is left to the WebView's default handling. Every other URL is reloaded in
		// the same view and reported as handled.
		if (url.equals("about:blank")) {
			shouldOverride = false;
		} else {
			view.loadUrl(url);
			shouldOverride = true;
		}
		return shouldOverride;
	}

	/**
	 * Page is finished
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		// The flag is cleared before the script runs, so one setClickAfterLoad(true) gives exactly
		// one click on the next finished page.
		if (click == true) {
			click = false;
			view.loadUrl("javascript:" + "var evt = document.createEvent('MouseEvents'); "
					+ "evt.initMouseEvent('click');"
					+ "document.getElementsByTagName("
					+ "document.getElementsByTagName('A').length > 0 ? 'A' : 'I'"
					+ ").item(0).dispatchEvent(evt);");
		}
	}

	public void setClickAfterLoad(boolean click) {
		this.click = click;

	}
}
