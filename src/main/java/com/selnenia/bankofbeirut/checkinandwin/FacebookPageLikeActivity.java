/*
 * Shows a Facebook like page in a FacebookLike web view once a Facebook session is open. onCreate
 * builds a session for the app id from resources and makes it the active session. A
 * UiLifecycleHelper receives every lifecycle event and activity result so it can drive that
 * session and report state changes to the callback.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import android.content.Intent;
import android.os.Bundle;

import com.selnenia.bankofbeirut.checkinandwin.facebook.FacebookLike;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import java.io.UnsupportedEncodingException;

public class FacebookPageLikeActivity extends BaseActivity {
	private UiLifecycleHelper uiHelper;
	private FacebookLike webViewLike;
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			// Only OPENED does anything; every other state is ignored.
			switch (state) {
			case OPENED:
				try {
					onSessionStateChange(session, state, exception);
				} catch (UnsupportedEncodingException e) {
					// If loading throws, the stack trace is printed and the page stays unloaded.
					e.printStackTrace();
				}
				break;
			case CLOSED_LOGIN_FAILED:
				break;
			case CLOSED:
				break;
			case CREATED_TOKEN_LOADED:
				break;
			case CREATED:
				break;
			case OPENING:
				break;
			case OPENED_TOKEN_UPDATED:
				break;
			default:
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_like);
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		Session session = new Session.Builder(this).setApplicationId(
				getString(R.string.fb_app_id)).build();
		Session.setActiveSession(session);

	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) throws UnsupportedEncodingException {
		// Both the session and the reported state must be open before the view is looked up and
		// loaded.
		if (session != null && session.isOpened()) {
			if (state.isOpened()) {
				webViewLike = (FacebookLike) findViewById(R.id.webview);
				webViewLike.setSession(session);
				webViewLike.load();
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded so the helper can update the session from them.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

}
