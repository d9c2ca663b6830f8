package com.selnenia.bankofbeirut.checkinandwin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.Settings;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import standin.CheckInServer;
import standin.DirectionsServer;
import standin.GraphServer;

/**
 * The stand-in servers and a signed-in Facebook session, as a test needs them.
 */
public class Fixtures {
	public final CheckInServer checkIn = new CheckInServer(1);
	public final GraphServer graph = new GraphServer();
	public final DirectionsServer directions = new DirectionsServer();
	public String token;

	public Fixtures start() throws Exception {
		checkIn.start(CheckInServer.PORT);
		graph.startHttps();
		directions.start(DirectionsServer.PORT);
		Settings.setFacebookDomain(graph.facebookDomain());
		token = graph.addUser("1001", "Rima", "Haddad", "rima@example.com");
		graph.addUser("1002", "Karim", "Saade", "karim@example.com");
		Application app = RuntimeEnvironment.getApplication();
		// Install-time permissions of the manifest (target SDK 21).
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.GET_ACCOUNTS);
		return this;
	}

	/** Opens the active session from the Graph stand-in's token, as sign-in would. */
	public Session openSession() {
		AccessToken accessToken = AccessToken.createFromExistingAccessToken(token,
				new Date(System.currentTimeMillis() + 3600000L), null, AccessTokenSource.TEST_USER,
				Arrays.asList("email", "publish_stream", "basic_info", "user_likes", "user_location", "user_status"));
		return Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(), accessToken, null);
	}

	/** Signs in through LoginActivity, as the app does, and returns once it has finished. */
	public void signIn() throws Exception {
		openSession();
		final LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> login.isFinishing());
	}

	/** Gives the host's location device a GPS fix. */
	public static void setLocation(double latitude, double longitude) {
		android.location.LocationManager manager = (android.location.LocationManager) RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
	}

	/** The first visible view of the given class whose text is the given text. */
	public static android.view.View findByText(android.view.View view, Class<?> type, String text) {
		if (type.isInstance(view) && text.equals(((android.widget.TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.view.View found = findByText(((android.view.ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The action bar's home control, the toolbar's navigation button; null where it shows none. */
	public static android.view.View homeButton(android.app.Activity activity) {
		android.view.ViewGroup toolbar = (android.view.ViewGroup) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
				return toolbar.getChildAt(i);
			}
		}
		return null;
	}

	/** The first text a view shows, buttons aside (the idle overlay's message). */
	public static String shownText(android.view.View view) {
		if (view instanceof android.widget.TextView && !(view instanceof android.widget.Button) && view.isShown()) {
			return ((android.widget.TextView) view).getText().toString();
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				String found = shownText(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void stop() {
		checkIn.stop();
		graph.stop();
		directions.stop();
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		Session.setActiveSession(null);
	}

	/** Runs the main looper until the condition holds (background work posts back to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
