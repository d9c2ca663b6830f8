/*
 * Exercises the bug-report library end to end: its crash handler, crashes stored as Bug records,
 * the crash dialog or hand-off to the previous handler, and BugReportService uploading stored bugs
 * to a local report server. The server starts on a fixed port before each test and stops after it.
 * The default uncaught-exception handler is saved and restored, so a handler installed in one test
 * does not leak into the next. A process-wide security manager keeps the crash dialog's exit from
 * ending the test JVM.
 */
package com.obtalia.reloaded.bugreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;

import com.obtalia.reloaded.R;
import com.selnenia.bankofbeirut.checkinandwin.AppTestRunner;
import com.selnenia.bankofbeirut.checkinandwin.EasterEggActivity;
import com.selnenia.bankofbeirut.checkinandwin.Fixtures;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.BugReportServer;

@RunWith(AppTestRunner.class)
public class BugReportTest {
	private final BugReportServer server = new BugReportServer();
	private final android.app.Application app = RuntimeEnvironment.getApplication();
	/**
	 * The default handler in place before each test. tearDown puts it back because the tests
	 * install the library's handler globally.
	 */
	private Thread.UncaughtExceptionHandler before;

	/**
	 * The crash dialog ends the process (System.exit) when it is closed or fails, here when the
	 * test's loopers are torn down; its thread is held there instead, so the test JVM lives on.
	 */
	@SuppressWarnings("removal")
	@BeforeClass
	public static void keepTheProcess() {
		// Installed once for the whole class. The empty checkPermission lets every other action
		// through, so only exits are intercepted.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				// Only exits whose call stack passes through an inner class of BugReport are held;
				// any other exit goes ahead.
				for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
					if (frame.getClassName().startsWith(BugReport.class.getName() + "$")) {
						while (true) {
							// park can return spuriously, hence the endless loop: the thread never
							// resumes.
							java.util.concurrent.locks.LockSupport.park();
						}
					}
				}
			}
		});
	}

	@Before
	public void setUp() throws Exception {
		before = Thread.getDefaultUncaughtExceptionHandler();
		server.start(BugReportServer.PORT);
	}

	@After
	public void tearDown() {
		server.stop();
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	@Test
	public void aCrashIsStoredAndTheCrashDialogShows() throws Exception {
		// Setting up the activity is expected to start BugReportService and install the handler
		// that the lines below call.
		Activity activity = Robolectric.buildActivity(EasterEggActivity.class).setup().get();
		assertEquals(BugReportService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The handler is called directly with a thread that was never started, so a crash is
		// recorded without any real thread dying.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException("boom"));

		ArrayList<Bug> bugs = Bug.getAll(app);
		assertEquals(1, bugs.size());
		assertEquals("worker", bugs.get(0).getThreadName());
		assertEquals("boom", bugs.get(0).getCrashMessage());
		// The stored class is the activity that was showing, not the crashing thread's.
		assertEquals(EasterEggActivity.class.getName(), bugs.get(0).getClassName());
		assertTrue(bugs.get(0).getStacktrace().startsWith("java.lang.IllegalStateException: boom"));
		// The dialog appears asynchronously, so the test polls for it before reading its message
		// and button.
		Fixtures.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.br_crash_dialog_message_reporting), shadowOf(dialog).getMessage().toString());
		assertEquals(activity.getString(R.string.br_crash_dialog_positive_button_reporting),
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		// What the report button sends before the process ends.
		BugReport.sendEmail(activity, Bug.get(activity, bugs.get(0).getId()).toString());
		// The email intent is the activity's next started activity, and its text must carry the
		// crash message.
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(Arrays.asList("bugs@example.com"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Message: boom"));
	}

	@Test
	public void withoutEmailReportingTheCrashGoesToThePreviousHandler() {
		final List<Throwable> passedOn = new ArrayList<>();
		// Plays the previous handler. It is set before init so the library's handler has it to
		// pass crashes on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
		final Resources resources = app.getResources();
		@SuppressWarnings("deprecation")
		final Resources noEmail = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
			@Override
			public boolean getBoolean(int id) {
				return id == R.bool.br_enable_email_reporting ? false : resources.getBoolean(id);
			}
		};
		// init reads its resources through this wrapper, so only the email flag differs from the
		// real app.
		BugReport.init(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return noEmail;
			}
		});
		IllegalStateException crash = new IllegalStateException("quiet");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, passedOn.get(0));
		// The crash is still stored even though it is passed on and no dialog appears.
		assertEquals("quiet", Bug.getAll(app).get(0).getCrashMessage());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theServiceUploadsStoredBugsDeletesSentOnesAndUnlocksFailedOnes() throws Exception {
		// Two bugs. The second has an empty thread name, which the server refuses, as the logged
		// Missing threadName error below shows.
		Bug sent = Bug.build(app, getClass(), new Thread("main"), new RuntimeException("one"), 1);
		Bug refused = Bug.build(app, getClass(), new Thread(""), new RuntimeException("two"), 1);
		assertTrue(sent.insert(app));
		assertTrue(refused.insert(app));
		// The service writes its log to external storage, so storage must be reported as mounted
		// for the log file read below to exist.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		BugReportService service = Robolectric.buildService(BugReportService.class).create().get();
		// onHandleIntent runs the upload on the test thread, so its effects can be checked at
		// once.
		service.onHandleIntent(new Intent());
		assertEquals(1, server.getReports().size());
		assertEquals("one", server.getReports().get(0).get("crashMessage"));
		assertEquals("2", server.getReports().get(0).get("platformId"));
		// The accepted bug is deleted. The refused one is unlocked rather than deleted, so getAll
		// lists it again.
		assertNull(Bug.get(app, sent.getId()));
		assertEquals(Arrays.asList(refused.getId()), ids(Bug.getAll(app)));

		// With the server gone, the second run cannot connect and leaves the remaining bug stored
		// and unlocked.
		server.stop();
		service.onHandleIntent(new Intent());
		assertEquals(Arrays.asList(refused.getId()), ids(Bug.getAll(app)));
		// The log is named after the package, sits in a bugreport-logs folder of external storage,
		// and holds the lines of both runs.
		String log = new String(Files.readAllBytes(new File(new File(Environment.getExternalStorageDirectory(),
				"bugreport-logs"), app.getPackageName() + ".txt").toPath()));
		assertTrue(log.contains("DELETING BUG: " + sent.getId() + " ==> true"));
		assertTrue(log.contains("UNLOCKING BUG: " + refused.getId() + " ==> true"));
		assertTrue(log.contains("ERROR : Missing threadName"));
		assertTrue(log.contains("ERROR : No connection"));
	}

	@Test
	public void lockingHidesBugsFromTheNextUploadUntilUnlocked() {
		Bug bug = Bug.build(app, getClass(), new Thread("t"), new RuntimeException(), 1);
		bug.insert(app);
		assertNotNull(Bug.get(app, bug.getId()));
		// getAll returns only unlocked bugs, so the locked bug disappears from it until unlock.
		assertTrue(Bug.lockAll(app, true));
		assertEquals(0, Bug.getAll(app).size());
		assertTrue(bug.unlock(app));
		assertEquals(1, Bug.getAll(app).size());
		assertTrue(bug.delete(app));
		assertFalse(bug.delete(app));
		// With no bugs left, lockAll has nothing to lock and reports false, just as the second
		// delete of the same bug did.
		assertFalse(Bug.lockAll(app, true));
	}

	/**
	 * Bug ids in list order, so whole id lists can be compared with equals.
	 */
	private static List<Long> ids(List<Bug> bugs) {
		List<Long> ids = new ArrayList<>();
		for (Bug bug : bugs) {
			ids.add(bug.getId());
		}
		return ids;
	}
}
