/*
 * Drives the check-in flow from MainActivity under Robolectric, with a signed-in user and the
 * device location set per test. setUp starts fresh fixtures and a MainActivity for each test, and
 * tearDown stops the servers. The helpers tap the check-in image, wait for either the confirm
 * dialog or a started screen, press dialog buttons and run the main looper, then take the next
 * started Intent. The cases cover a successful check-in and its post, a server that is down or
 * reports offline, the edge of the 500 m range, a missing location fix, a second check-in on the
 * same day, and the friend-invite path.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import com.google.gson.JsonObject;
import com.obtalia.reloaded.ui.loadingview.LoadingView;
import com.selnenia.bankofbeirut.checkinandwin.local.objects.BundleExtras;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.Voucher;
import com.selnenia.bankofbeirut.checkinandwin.server.providers.JsonProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.CheckInServer;

@RunWith(AppTestRunner.class)
public class CheckInTest {
	/** About 110 m north of the Hamra branch. */
	static final double NEAR_HAMRA_LAT = 33.8976, NEAR_HAMRA_LNG = 35.4823;

	private Fixtures fixtures;
	/**
	 * The controller is kept so a test can recreate the activity, after which main must be read
	 * from it again.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		fixtures = new Fixtures().start();
		fixtures.signIn();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	@After
	public void tearDown() {
		fixtures.stop();
	}

	/** Taps the check-in image; returns the dialog it shows, or null once a screen started instead. */
	private DialogFragment tapCheckIn(final String tag) throws Exception {
		// Clearing earlier starts keeps a stale Intent from ending the wait below.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.activity_main_checkinButton).performClick();
		// Either outcome ends the wait: the dialog when the user is in range, or a started screen
		// when the check settles without one.
		Fixtures.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
				|| shadowOf(main).peekNextStartedActivity() != null);
		// Casting null gives null, so an out-of-range tap returns null.
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static void press(DialogFragment dialog, String text) {
		Fixtures.findByText(dialog.getView(), Button.class, text).performClick();
		// Running the main looper carries out the work the click posted, such as dismissing the
		// dialog, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent nextScreen(final Activity activity) throws Exception {
		// getNextStartedActivity removes the Intent it returns, so a later call sees the one after
		// it.
		Fixtures.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private Intent checkInNearHamra() throws Exception {
		Fixtures.setLocation(NEAR_HAMRA_LAT, NEAR_HAMRA_LNG);
		press(tapCheckIn("ConfirmDialog"), "OK");
		return nextScreen(main);
	}

	/**
	 * A depth-first search that returns the first LoadingView in child order, or null when the
	 * tree has none.
	 */
	private static LoadingView overlay(View view) {
		if (view instanceof LoadingView) {
			return (LoadingView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				LoadingView found = overlay(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void checkInAtTheNearestBranchPostsAndOpensTheSuccessScreen() throws Exception {
		Intent success = checkInNearHamra();
		assertEquals(CheckInAndWinSuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals("Hamra", success.getStringExtra(BundleExtras.EXTRA_BRANCH_NAME));
		assertEquals("1", success.getStringExtra(BundleExtras.EXTRA_BRANCH_ID));
		Voucher voucher = success.getParcelableExtra(BundleExtras.EXTRA_VOUCHER);
		assertEquals(100, voucher.getWinningValue());
		// The voucher is also cached locally under its identity, and the cached copy must carry
		// the same 100.
		assertEquals(100, JsonProvider.getCachedObject(main, Voucher.class, voucher.getIdentity()).getWinningValue());
		// A successful check-in sets the invite flag in the application.
		assertTrue(((ApplicationContext) main.getApplication()).isInviteFriend());
		// The post arrives asynchronously, so the test waits until the graph server holds exactly
		// one.
		Fixtures.waitFor(() -> fixtures.graph.getPosts().size() == 1);
		assertTrue(fixtures.graph.getPosts().get(0).get("description").getAsString()
				.equals("Rima Haddad has just checked in at Hamra branch. To play download the app from: http://app.example/checkinwin"));

		CheckInAndWinSuccessActivity screen = Robolectric.buildActivity(CheckInAndWinSuccessActivity.class, success).setup().get();
		assertEquals("You are close to Hamra branch. Click \"CLAIM TICKET\" to proceed",
				((TextView) screen.findViewById(R.id.success_claim_textBranch)).getText().toString());
	}

	@Test
	public void serverDownThenErrorLeaveTheOverlayIdleAndRetryChecksIn() throws Exception {
		// With the check-in server stopped, the request cannot connect, which gives the connection
		// message rather than a server reply.
		fixtures.checkIn.stop();
		Fixtures.setLocation(NEAR_HAMRA_LAT, NEAR_HAMRA_LNG);
		press(tapCheckIn("ConfirmDialog"), "OK");
		final LoadingView overlay = overlay(main.getWindow().getDecorView());
		// Waiting for loading to end and then checking visibility tells an idle overlay apart from
		// a hidden one.
		Fixtures.waitFor(() -> !overlay.isLoading());
		assertTrue(overlay.isVisible());
		assertNotNull(Fixtures.findByText(overlay, TextView.class, "Please check your internet connection."));

		// Restarted on its fixed port but flagged offline, the server answers so that the offline
		// message appears.
		fixtures.checkIn.setOffline(true);
		fixtures.checkIn.start(CheckInServer.PORT);
		overlay.getIdleButton().performClick();
		Fixtures.waitFor(() -> !overlay.isLoading());
		assertNotNull(Fixtures.findByText(overlay, TextView.class, "Application is offline."));

		fixtures.checkIn.setOffline(false);
		// Once the flag is cleared, the same idle button retries and the check-in completes.
		overlay.getIdleButton().performClick();
		assertEquals(CheckInAndWinSuccessActivity.class.getName(), nextScreen(main).getComponent().getClassName());
	}

	@Test
	public void withinTheRangeCancelClosesTheDialogAndTheOverlay() throws Exception {
		Fixtures.setLocation(33.9009, 35.4823);   // 478 m from Hamra, inside the 500 m range
		DialogFragment dialog = tapCheckIn("ConfirmDialog");
		// The overlay is already showing while the confirm dialog waits for an answer.
		assertTrue(overlay(main.getWindow().getDecorView()).isVisible());
		press(dialog, "Cancel");
		assertFalse(dialog.isAdded());
		assertFalse(overlay(main.getWindow().getDecorView()).isVisible());
		// Cancel must start no screen.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void outOfRangeOpensTheOopsScreenWithTheNearestBranches() throws Exception {
		Fixtures.setLocation(33.9013, 35.4823);   // 523 m from Hamra, outside the range
		// Out of range, no confirm dialog appears, and tapCheckIn returns null because a screen
		// started instead.
		assertEquals(null, tapCheckIn("ConfirmDialog"));
		assertEquals(CheckInAndWinOppsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		Fixtures.setLocation(33.8989, 35.4823);   // about 256 m north of Hamra
		// The expected "256.0 m" uses a dot, so the distance text must not follow the default
		// locale.
		Locale.setDefault(Locale.GERMANY);   // a comma as the decimal separator
		CheckInAndWinOppsActivity oops = Robolectric.buildActivity(CheckInAndWinOppsActivity.class).setup().get();
		final ListView list = (ListView) oops.findViewById(R.id.checkin_oops_list);
		Fixtures.waitFor(() -> list.getAdapter() != null);
		// The oops list holds five branches, with Hamra at 256 m first and Verdun second.
		assertEquals(5, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Hamra", ((TextView) first.findViewById(R.id.branch_list_item_text_left)).getText().toString());
		assertEquals("256.0 m", ((TextView) first.findViewById(R.id.branch_list_item_text_right)).getText().toString());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Verdun", ((TextView) second.findViewById(R.id.branch_list_item_text_left)).getText().toString());
		// Distances of a kilometre or more switch to km with three decimals, for example 1.xxx km.
		assertTrue(((TextView) second.findViewById(R.id.branch_list_item_text_right)).getText().toString().matches("1\\.\\d{3} km"));
		oops.findViewById(R.id.oops_try_again).performClick();
		// Try again only closes the oops screen.
		assertTrue(oops.isFinishing());
	}

	@Test
	public void withoutAFixTheOopsScreenOpensAfterTheTimeout() throws Exception {
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.activity_main_checkinButton).performClick();
		// No location is set, so the clock is moved 21 seconds ahead, past the fix timeout, and
		// the oops screen opens without a fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals(CheckInAndWinOppsActivity.class.getName(), nextScreen(main).getComponent().getClassName());
	}

	@Test
	public void aSecondCheckInTheSameDayOpensOhNo() throws Exception {
		// The first check-in succeeds. The second, from the same spot on the same day, is refused
		// with the OhNo screen.
		checkInNearHamra();
		Intent ohNo = checkInNearHamra();
		assertEquals(CheckInAndWinOhNoActivity.class.getName(), ohNo.getComponent().getClassName());
		CheckInAndWinOhNoActivity screen = Robolectric.buildActivity(CheckInAndWinOhNoActivity.class, ohNo).setup().get();
		screen.findViewById(R.id.oh_no_goback).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aRecreatedScreenStillInvitesAndAFailedTaggedPostClosesTheOverlay() throws Exception {
		checkInNearHamra();
		// recreate builds a new MainActivity, so main is fetched again before the invite path is
		// tried on it.
		controller.recreate();
		main = controller.get();
		GraphUser karim = GraphObject.Factory.create(GraphUser.class);
		karim.setId("1002");
		((ApplicationContext) main.getApplication()).setListOfFriends(new ArrayList<>(Arrays.asList(karim)));
		// The fragment in main_container is the one that handles the friend picker's result.
		android.support.v4.app.Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.main_container);

		// With the graph server stopped, the tagged post fails, and the overlay shown for it must
		// then close by itself.
		fixtures.graph.stop();
		page.onActivityResult(1001, Activity.RESULT_OK, null);   // the friend picker's OK
		final LoadingView overlay = overlay(main.getWindow().getDecorView());
		assertTrue(overlay.isVisible());
		Fixtures.waitFor(() -> !overlay.isVisible());

		fixtures.graph.startHttps();
		// Before the retry, the SDK is pointed at the domain the restarted HTTPS server reports.
		Settings.setFacebookDomain(fixtures.graph.facebookDomain());
		page.onActivityResult(1001, Activity.RESULT_OK, null);
		assertEquals(CheckInAndWinSuccessActivity.class.getName(), nextScreen(main).getComponent().getClassName());
	}

	@Test
	public void inviteAFriendForAnExtraCheckIn() throws Exception {
		Intent success = checkInNearHamra();
		// Cancelling the success screen brings up the invite dialog.
		shadowOf(main).receiveResult(success, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment invite = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Invite Your Friend");
		press(invite, "Invite");
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(FriendPickerActivity.class.getName(), pick.getComponent().getClassName());

		final FriendPickerActivity picker = Robolectric.buildActivity(FriendPickerActivity.class, pick).setup().get();
		final com.facebook.widget.FriendPickerFragment fragment = (com.facebook.widget.FriendPickerFragment)
				picker.getSupportFragmentManager().findFragmentById(R.id.friend_picker_container);
		final ListView friends = (ListView) fragment.getView().findViewById(com.facebook.android.R.id.com_facebook_picker_list_view);
		Fixtures.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() > 0);
		// Choosing the first friend and pressing done stores that friend in the application and
		// finishes the picker with RESULT_OK.
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
		fragment.getView().findViewById(com.facebook.android.R.id.com_facebook_picker_done_button).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("Karim", ((ApplicationContext) picker.getApplication()).getListOfFriends().get(0).getFirstName());

		// Passing the picker's OK result back to main triggers another check-in, which opens the
		// success screen again.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
		Intent again = nextScreen(main);
		assertEquals(CheckInAndWinSuccessActivity.class.getName(), again.getComponent().getClassName());
		JsonObject tagged = null;
		// Keeps the last post that carries tags. If none does, tagged stays null and the next line
		// fails.
		for (JsonObject post : fixtures.graph.getPosts()) {
			tagged = post.has("tags") ? post : tagged;
		}
		assertEquals("1002", tagged.get("tags").getAsString());
		assertTrue(tagged.get("description").getAsString().startsWith("Rima Haddad has just invited a friend"));
	}
}
