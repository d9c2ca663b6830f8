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
import standin.GraphServer;

/**
 * The stand-in servers and a signed-in Facebook session, as a test needs them.
 */
public class Fixtures {
	public final CheckInServer checkIn = new CheckInServer(7);
	public final GraphServer graph = new GraphServer();
	public String token;

	public Fixtures start() throws Exception {
		checkIn.start(CheckInServer.PORT);
		graph.startHttps();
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

	public void stop() {
		checkIn.stop();
		graph.stop();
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
