package com.selnenia.bankofbeirut.checkinandwin.facebook;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.selnenia.bankofbeirut.checkinandwin.R;
import com.facebook.Session;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Like view for facebook
 */
public class FacebookLike extends WebView {

	/**
	 * Is loading
	 */
	private boolean initializing = false;

	/**
	 * Facebook session
	 */
	private Session session;

	/**
	 * Client
	 */
	private WebViewClient client = new WebViewClient();

	/**
	 * Activity
	 */
	private Activity activity = null;

	private Context mContext;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public FacebookLike(Context context) {
		// The application context goes to WebView, but initialize() still gets the caller's
		// context, so that context must be an Activity.
		super(context.getApplicationContext());
		this.initialize(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public FacebookLike(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
		this.initialize(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public FacebookLike(Context context, AttributeSet attrs, int defStyle) {
		super(context.getApplicationContext(), attrs, defStyle);
		this.initialize(context);
	}

	/**
	 * Get session
	 * 
	 * @return Session
	 */
	public Session getSession() {
		return this.session;
	}

	/**
	 * Set session
	 * 
	 * @param session
	 */
	public void setSession(Session session) {
		this.session = session;
	}

	/**
	 * Load view
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public void load() throws UnsupportedEncodingException {
		// Nothing is loaded unless a session is set and open, so calling this early leaves the
		// view blank.
		if (session != null && session.isOpened()) {
			this.loadForLikeUrl();
		}
	}

	/**
	 * Initialize
	 * 
	 * @param context
	 * @throws IllegalArgumentException
	 */
	private void initialize(Context context) throws IllegalArgumentException {
		// Anything other than an Activity, including null, is rejected here, so the cast below
		// cannot fail.
		if (context == null || !(context instanceof Activity)) {
			throw new IllegalArgumentException(
					"You must use Activity as FacebookLike context");
		}
		// save activity
		this.activity = (Activity) context;

		mContext = context;
		// properties
		this.setBackgroundColor(0x00);
		// JavaScript must stay on for the like plugin page and for the click script that
		// WebViewClient injects after a load.
		this.getSettings().setJavaScriptEnabled(true);
		this.setFocusable(true);
		this.setFocusableInTouchMode(false);
		// The client loads every link except about:blank inside this view, so the plugin's
		// navigation never leaves it.
		this.setWebViewClient(this.client);

	}

	/**
	 * Load like url
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private void loadForLikeUrl() throws UnsupportedEncodingException {

		// ready to be executed
		this.loadUrl("https://www.facebook.com/plugins/like.php?"
				+ "api_key="
				+ mContext.getString(R.string.fb_app_id)
				+ "&extended_social_context=false&font=arial&layout=button_count&locale=en_US&node_type=link&send=false&show_faces=false&width=450&"
				+ "href="
				+ URLEncoder.encode("https://www.facebook.com/sample.page",
						"UTF-8") + "&"
				+ "access_token="
				+ URLEncoder.encode(this.session == null ? "" : this.session.getAccessToken(), "UTF-8"));
	}

	/**
	 * On window focus changed
	 * 
	 * @param hasWindowFocus
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Any focus change, gained or lost, ends the initializing state, so the next touch is
		// handled again.
		this.initializing = false;
	}

	/**
	 * On touch event
	 * 
	 * @param ev
	 * @return whether the event was handled
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// if is not initializing
		boolean touchEvent = false;
		// While initializing, touches are swallowed and false is returned, so a second tap cannot
		// start another load.
		if (!this.initializing) {
			// if session is closed
			if (this.session == null) {
				// init fb iframe
				this.initializing = true;
				try {
					this.loadForLikeUrl();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				// Touches reach the WebView only once a session has been set.
				touchEvent = super.onTouchEvent(ev);
			}
		}
		return touchEvent;
	}
}
