/*
 * Robolectric tests of the sign-in screen. With a session open, it finishes into MainActivity and
 * stores the user. With no network, the login button only shows a toast. When the check-in server
 * fails, the loading overlay goes idle with a message, and its button retries. Each test gets its
 * own Fixtures, started before and stopped after it; the third test also stops and restarts the
 * check-in server inside the test.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obtalia.reloaded.ui.loadingview.LoadingView;

import com.selnenia.bankofbeirut.checkinandwin.local.storage.UserStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.CheckInServer;

@RunWith(AppTestRunner.class)
public class SignInTest {
	private Fixtures fixtures;

	@Before
	public void setUp() throws Exception {
		fixtures = new Fixtures().start();
	}

	@After
	public void tearDown() {
		fixtures.stop();
	}

	@Test
	public void openSessionSignsInAndOpensMainScreen() throws Exception {
		// The session is opened before the activity is built, because setup() runs create, start
		// and resume in one call.
		fixtures.openSession();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		final LoginActivity activity = login.get();
		// Sign-in completes off the test thread, so waitFor polls until the activity finishes; the
		// started activity is only read after that.
		Fixtures.waitFor(() -> activity.isFinishing());

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		UserStorage store = new UserStorage(activity);
		assertEquals("1001", store.getLoginUser().getFbid());
		assertEquals("Rima Haddad", store.getLoginUser().getFullname());
		assertEquals("100", store.getUserId());
		// Sign-in must also leave at least one file in the "json" folder under the app's files
		// dir; an empty or missing folder fails here.
		assertTrue(new java.io.File(activity.getFilesDir(), "json").list().length > 0);
	}

	@Test
	public void withoutNetworkTheLoginButtonOnlyShowsAToast() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network type the shadow lists is replaced by a DISCONNECTED one, so whichever
		// network the activity checks reads as offline.
		for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
			shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
		}
		activity.findViewById(R.id.login_button).performClick();
		// Idling the main looper runs the work queued by the click before the latest toast is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
		// A null next activity proves the click started nothing.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void serverErrorsLeaveTheOverlayIdleAndItsButtonRetries() throws Exception {
		// With the check-in server stopped before the activity loads, the first request fails with
		// the connectivity message.
		fixtures.checkIn.stop();
		fixtures.openSession();
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final LoadingView overlay = activity.mLoadingView;
		Fixtures.waitFor(() -> !overlay.isLoading());
		assertTrue(overlay.isVisible());
		assertEquals("Please check your internet connection.", Fixtures.shownText(overlay));

		fixtures.checkIn.setOffline(true);
		// The server restarts on its fixed PORT in offline mode, so the retry gets the
		// "Application is offline." text, which ServerProxyTest ties to Response -2.
		fixtures.checkIn.start(CheckInServer.PORT);
		overlay.getIdleButton().performClick();
		Fixtures.waitFor(() -> !overlay.isLoading());
		assertEquals("Application is offline.", Fixtures.shownText(overlay));

		// Going online on the running server lets the next retry sign in and finish the activity,
		// as in the first test.
		fixtures.checkIn.setOffline(false);
		overlay.getIdleButton().performClick();
		Fixtures.waitFor(() -> activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
