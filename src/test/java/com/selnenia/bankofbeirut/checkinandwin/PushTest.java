/*
 * Tests push messaging by playing the device's GCM service. Requests the app sends to GCM are read
 * from the services it starts, and GCM's answers are sent back as broadcasts that reach
 * PushController. A separate push server keeps registrations and their settings; it is started
 * after the Fixtures servers in setUp and stopped before them in tearDown. One test walks through
 * registration, a failed and then a successful upload to the push server, settings updates and
 * unregistration. The other turns received messages into a notification and follows its tap into
 * PopupActivity.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.obtalia.reloaded.push.c2dm.GCMIntentService;
import com.obtalia.reloaded.push.c2dm.Registration;
import com.obtalia.reloaded.push.c2dm.RegistrationSetting;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.PushServer;

@RunWith(AppTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Listens on PushServer.PORT; the first test stops and restarts it to simulate the server
	 * being down.
	 */
	private final PushServer push = new PushServer();
	private Fixtures fixtures;

	@Before
	public void setUp() throws Exception {
		fixtures = new Fixtures().start();
		push.start(PushServer.PORT);
	}

	@After
	public void tearDown() {
		push.stop();
		fixtures.stop();
	}

	/** What the device's GCM service does: a broadcast that GCMReceiver hands to PushController. */
	private void deliver(Intent gcmIntent) throws Exception {
		// Adds the app's package as a category, as GCM broadcasts carry it, so the app's receiver
		// matches the broadcast.
		gcmIntent.addCategory(app.getPackageName());
		app.sendBroadcast(gcmIntent);
		// Idling delivers the broadcast, and the receiver starts PushController; Robolectric only
		// records that start, so the service is built and given the intent by hand.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(PushController.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(PushController.class, service).create().startCommand(0, 1);
	}

	/** The next request the app sent to the device's GCM service. */
	private Intent nextGcmRequest() {
		// Skips started services whose intent has no action and returns the first one that has an
		// action, or null once none are left.
		Intent request = shadowOf(app).getNextStartedService();
		while (request != null && request.getAction() == null) {
			request = shadowOf(app).getNextStartedService();
		}
		return request;
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void registrationFromTheMainScreenThroughThePushServer() throws Exception {
		// Stopped before the main screen opens, so the REGISTER request still goes out but the
		// later upload of the GCM id cannot reach the push server.
		push.stop();   // GCM answers, but the push server is down
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent request = nextGcmRequest();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("YOUR_GCM_SENDER_ID", request.getStringExtra("sender"));

		final PushController controller = new PushController();
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-42"));
		// The GCM id is stored locally even with the server down; the short sleep lets the failed
		// upload finish before the controller is checked as not enabled.
		Fixtures.waitFor(() -> !GCMIntentService.getRegistrationID(app).isEmpty());
		Thread.sleep(300);
		assertFalse(controller.isEnabled(app));
		// GCM keeps its id: the next start asks GCM again, and its answer reaches the push server.
		push.start(PushServer.PORT);
		// A new main screen asks GCM again; with the server up, the same id now reaches it and the
		// controller turns enabled.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("com.google.android.c2dm.intent.REGISTER", nextGcmRequest().getAction());
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-42"));
		Fixtures.waitFor(() -> controller.isEnabled(app));
		// The push server keys registrations by the app's stored registration id, not by the GCM
		// token, so that id is read back first.
		String rid = Registration.getStored(app).getRegistrationID();
		assertEquals("gcm-42", push.getRegistration(rid).get("token"));
		assertEquals("AndroidGCM", push.getRegistration(rid).get("platform"));

		List<RegistrationSetting> settings = controller.getRegistrationSettings(app);
		// Three settings come back; the first and third are switched off, and after the update
		// they read back off while the middle one stays on.
		assertEquals(3, settings.size());
		settings.get(0).enabled = false;
		settings.get(2).enabled = false;
		assertTrue(controller.updateRegistrationSettings(app, settings));
		List<RegistrationSetting> read = controller.getRegistrationSettings(app);
		assertFalse(read.get(0).enabled);
		assertTrue(read.get(1).enabled);
		assertFalse(read.get(2).enabled);

		// disable sends UNREGISTER to GCM. The package name is recorded before GCM's unregistered
		// answer is delivered, and once that answer is handled the push server no longer holds the
		// registration.
		controller.disable(app);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
		Registration.setAppPackageName(app, app.getPackageName());
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", app.getPackageName()));
		Fixtures.waitFor(() -> !controller.isEnabled(app));
		assertNull(push.getRegistration(rid));
	}

	@Test
	public void aMessageBecomesANotificationThatOpensThePopup() throws Exception {
		// The package name is recorded before any message is delivered, as in the unregistration
		// step above.
		Registration.setAppPackageName(app, app.getPackageName());
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Title", "Summer draw")
				.putExtra("Body", "Double prizes <b>today</b>").putExtra("Image", ""));
		// A message with a title, a body and an empty image becomes one notification. A second
		// message with only a title adds none, which is checked after a pause and one more looper
		// run.
		Fixtures.waitFor(() -> shadowOf(notifications()).getAllNotifications().size() == 1);
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Title", "No body"));
		Thread.sleep(200);
		Fixtures.waitFor(() -> true);
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());

		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Summer draw", shadowOf(notification).getContentTitle().toString());
		// The intent saved in the notification's PendingIntent targets PopupActivity and is
		// replayed below.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PopupActivity.class.getName(), tap.getComponent().getClassName());

		PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, tap).setup().get();
		assertEquals("Summer draw", ((TextView) popup.findViewById(R.id.popup_title)).getText().toString());
		// The popup drops the HTML tags from the body and appends a follow-us line after a
		// newline.
		assertEquals("Double prizes today\nFor more details follow us on Facebook: facebook.example/samplepage",
				((TextView) popup.findViewById(R.id.popup_message)).getText().toString());
		popup.findViewById(R.id.popup_btn_dismiss).performClick();
		assertTrue(popup.isFinishing());
		// With no task list set, Open only finishes the popup and starts nothing.
		PopupActivity overApp = Robolectric.buildActivity(PopupActivity.class, tap).setup().get();
		overApp.findViewById(R.id.popup_btn_open).performClick();
		assertTrue(overApp.isFinishing());
		assertNull(shadowOf(overApp).getNextStartedActivity());

		// A task list whose only base activity is the popup itself models a popup opened with no
		// app behind it; in that case Open starts LoginActivity and finishes the popup.
		ActivityManager.RunningTaskInfo alone = new ActivityManager.RunningTaskInfo();
		alone.baseActivity = new ComponentName(app, PopupActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(alone));
		PopupActivity first = Robolectric.buildActivity(PopupActivity.class, tap).setup().get();
		first.findViewById(R.id.popup_btn_open).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
	}
}
