/*
 * Drives the push library. A C2DM receiver subclass is sent the registration, message and error
 * intents the platform would deliver. PushServerRegistrar registers, unregisters and reads
 * settings against a local push server over HTTP or HTTPS. Registration's storage in
 * SharedPreferences and its parsing of server replies are checked with good and broken input. The
 * push server starts on a fixed port before each test and stops after it; some tests restart it to
 * change which transports are open.
 */
package com.obtalia.reloaded.push.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.selnenia.bankofbeirut.checkinandwin.AppTestRunner;
import com.selnenia.bankofbeirut.checkinandwin.Fixtures;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.PushServer;

@RunWith(AppTestRunner.class)
public class C2DMTest {
	/** A caller's receiver, as an app using the library would write it. */
	public static class AppReceiver extends C2DMReceiver {
		/**
		 * Static because each intent is handled by a new receiver instance, so the received
		 * messages must outlive instances.
		 */
		static final List<String> messages = new ArrayList<>();

		@Override public String getSenderID() { return "sender@example.com"; }
		@Override public String getAppID() { return "7"; }
		/**
		 * Plain HTTP, so the enable flow in the first test reaches the server without TLS.
		 */
		@Override public boolean isHttps() { return false; }
		@Override protected void onMessage(Context context, Intent intent) { messages.add(intent.getStringExtra("Body")); }
		@Override public void onError(Context context, String errorId) { messages.add("error " + errorId); }
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final PushServer push = new PushServer();

	@Before
	public void setUp() throws Exception {
		// Granted because registration reads the device id.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		push.start(PushServer.PORT);
	}

	@After
	public void tearDown() {
		push.stop();
	}

	private void handle(Intent intent) {
		// Builds a fresh service with the intent and delivers it as a start command, the way the
		// platform hands an intent to the receiver.
		Robolectric.buildService(AppReceiver.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void c2dmRegistrationReachesThePushServerAndUnregistrationClearsIt() throws Exception {
		final AppReceiver receiver = new AppReceiver();
		// enable sends a registration request to the C2DM service, carrying the sender id.
		receiver.enable(app);
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals(C2DMessaging.REQUEST_REGISTRATION_INTENT, request.getAction());
		assertEquals("sender@example.com", request.getStringExtra("sender"));

		// A callback with a registration id makes the receiver register with the push server off
		// the test thread, so the enabled state is polled.
		handle(new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT).putExtra("registration_id", "c2dm-1"));
		Fixtures.waitFor(() -> receiver.isEnabled(app));
		String rid = Registration.getStored(app).getRegistrationID();
		// The push server keeps the registration under its id, with the app id that getAppID
		// returns.
		assertEquals("7", push.getRegistration(rid).get("aid"));
		handle(new Intent(C2DMBaseReceiver.C2DM_INTENT).putExtra("Body", "hello"));
		Fixtures.waitFor(() -> AppReceiver.messages.size() == 1);   // each intent has its own worker thread
		// An error callback reaches onError with the error id.
		handle(new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		Fixtures.waitFor(() -> AppReceiver.messages.size() == 2);
		assertEquals(Arrays.asList("hello", "error SERVICE_NOT_AVAILABLE"), AppReceiver.messages);

		receiver.disable(app);
		assertEquals(C2DMessaging.REQUEST_UNREGISTRATION_INTENT, shadowOf(app).getNextStartedService().getAction());
		// The unregistered callback removes the registration from the push server and disables the
		// receiver.
		handle(new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT).putExtra("unregistered", "pkg"));
		Fixtures.waitFor(() -> !receiver.isEnabled(app));
		assertEquals(null, push.getRegistration(rid));
	}

	@Test
	public void httpsTrustsOnlyTheCertificateAuthorityOfTheApp() throws Exception {
		push.startHttps(getClass().getResourceAsStream("/push-server.p12"));
		// The last argument true sends the call over HTTPS. The server's keystore from test
		// resources is accepted, so the token arrives.
		Registration registration = PushServerRegistrar.register(app, "gcm-9", "7", true);
		assertEquals("gcm-9", push.getRegistration(registration.getRegistrationID()).get("token"));
		PushServerRegistrar.unregister(app, registration.getRegistrationID(), true);
		push.stop();

		push.start(PushServer.PORT);
		// A certificate valid for localhost that the app's CA did not sign: the Graph stand-in's own.
		push.startHttps(new FileInputStream(System.getProperty("stub.keystore")));
		try {
			PushServerRegistrar.register(app, "gcm-9", "7", true);
			fail("accepted a certificate the app's CA did not sign");
		} catch (PushException e) {
			// A rejected certificate is reported as an invalid server response.
			assertEquals("Invalid server response", e.getMessage());
		}
	}

	@Test
	public void serverErrorsAndUnknownRegistrations() throws Exception {
		// The register call without a flag sends the device id and accounts over HTTPS alone.
		push.stop();
		push.startHttps(getClass().getResourceAsStream("/push-server.p12"));
		try {
			// An empty token fails with a parse error rather than a registration.
			PushServerRegistrar.register(app, "", "7");
			fail();
		} catch (PushException e) {
			assertEquals("Could not parse server response", e.getMessage());
		}
		Registration registration = PushServerRegistrar.register(app, "t", "7");
		push.start(PushServer.PORT);
		try {
			PushServerRegistrar.unregister(app, "R404");
			fail();
		} catch (PushException e) {
			// An id the server does not know fails with this message.
			assertEquals("Unknown registration", e.getMessage());
		}
		List<RegistrationSetting> none = PushServerRegistrar.getRegistrationSettings(app, registration.getRegistrationID());
		for (RegistrationSetting setting : none) {
			// Every setting is turned off, sent back, and read again to show the server kept the
			// change.
			setting.enabled = false;
		}
		assertTrue(PushServerRegistrar.updateRegistrationSettings(app, none, registration.getRegistrationID()));
		for (RegistrationSetting setting : PushServerRegistrar.getRegistrationSettings(app, registration.getRegistrationID())) {
			assertFalse(setting.enabled);
		}
	}

	@Test
	public void registrationIsStoredParsedAndCleared() throws Exception {
		// Nothing is stored yet, so isStored is false and getStored throws with this message.
		assertFalse(Registration.isStored(app));
		try {
			Registration.getStored(app);
			fail();
		} catch (PushException e) {
			assertEquals("No registration found in SharedPreferences", e.getMessage());
		}
		try {
			// A negative response puts the server's error text in data, which becomes the
			// exception message.
			Registration.parse("{\"response\":-1,\"data\":\"Bad application\"}");
			fail();
		} catch (PushException e) {
			assertEquals("Bad application", e.getMessage());
		}
		try {
			// A success reply without RegSettings is still rejected.
			Registration.parse("{\"response\":1,\"data\":{\"Id\":\"R1\"}}");
			fail();
		} catch (PushException expected) {
		}
		Registration registration = Registration.parse(
				"{\"response\":1,\"data\":{\"Id\":\"R1\",\"RegSettings\":[{\"Id\":3,\"Name\":\"News\",\"Enabled\":true}]}}");
		registration.store(app);
		assertTrue(Registration.isStored(app));
		Registration stored = Registration.getStored(app);
		assertEquals("R1", stored.getRegistrationID());
		assertEquals(3, stored.getRegistrationSettings().get(0).id);
		assertEquals("News", stored.getRegistrationSettings().get(0).name);
		// JSONEncode writes the settings back with the server's key names.
		JSONArray json = RegistrationSetting.JSONEncode(stored.getRegistrationSettings());
		assertEquals(true, json.getJSONObject(0).getBoolean("Enabled"));

		// Replacing the stored settings with text that is not JSON makes getStored fail as
		// corrupted data rather than return a partial registration.
		app.getSharedPreferences(Registration.PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString("RegistrationSettings", "not json").commit();
		try {
			Registration.getStored(app);
			fail();
		} catch (PushException e) {
			assertEquals("Corrupted data in SharedPreferences", e.getMessage());
		}
		// clearStored removes the registration, so isStored is false again.
		Registration.clearStored(app);
		assertFalse(Registration.isStored(app));
	}
}
