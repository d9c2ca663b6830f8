/*
 * Exercises MainActivity's navigation and the screens reached from it. setUp starts the servers
 * and stores a login user carrying the Graph server's token, so the main screen opens as for a
 * signed-in user without going through LoginActivity. Tests open pages by clicking menu items by
 * title. They read the current page from the main_container fragment slot after running the main
 * looper. External links and follow-on activities are checked through the intents Robolectric
 * records and then replayed by hand.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.selnenia.bankofbeirut.checkinandwin.facebook.FacebookLike;
import com.selnenia.bankofbeirut.checkinandwin.fragments.AboutUsFragment;
import com.selnenia.bankofbeirut.checkinandwin.fragments.CheckAndWinMainFragment;
import com.selnenia.bankofbeirut.checkinandwin.fragments.HelpFragment;
import com.selnenia.bankofbeirut.checkinandwin.fragments.OurLocationFragment;
import com.selnenia.bankofbeirut.checkinandwin.fragments.WinningsFragment;
import com.selnenia.bankofbeirut.checkinandwin.local.objects.BundleExtras;
import com.selnenia.bankofbeirut.checkinandwin.local.objects.LoginUser;
import com.selnenia.bankofbeirut.checkinandwin.local.storage.UserStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MainScreenTest {
	private Fixtures fixtures;

	@Before
	public void setUp() throws Exception {
		fixtures = new Fixtures().start();
		// Saving the login user here, instead of calling Fixtures.signIn, lets MainActivity start
		// without an open Facebook session; only the like test opens one.
		new UserStorage(RuntimeEnvironment.getApplication())
				.saveLoginUser(new LoginUser("1001", "Rima Haddad", "rima.haddad", fixtures.token, ""));
	}

	@After
	public void tearDown() {
		fixtures.stop();
	}

	/**
	 * Idles the main looper first, because fragment replacements are posted and would not yet be
	 * in main_container otherwise.
	 */
	private static Fragment page(MainActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	@Test
	public void menuOpensEachPageByTitleAndHomeReturnsToCheckIn() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(page(activity) instanceof CheckAndWinMainFragment);
		assertEquals("Check In", activity.getSupportActionBar().getTitle());

		// titles and pages are parallel arrays: the menu title at each index must show the
		// fragment class at the same index and become the action bar title.
		int[] titles = { R.string.title_winnings, R.string.title_our_location, R.string.title_help, R.string.title_about_us };
		Class<?>[] pages = { WinningsFragment.class, OurLocationFragment.class, HelpFragment.class, AboutUsFragment.class };
		for (int i = 0; i < titles.length; i++) {
			assertTrue(shadowOf(activity).clickMenuItem(titles[i]));
			assertTrue(pages[i].isInstance(page(activity)));
			assertEquals(activity.getString(titles[i]), activity.getSupportActionBar().getTitle());
		}
		// Home is checked from the Winnings page: the toolbar's navigation button must bring back
		// the check-in page.
		shadowOf(activity).clickMenuItem(R.string.title_winnings);
		page(activity);
		Fixtures.homeButton(activity).performClick();
		assertTrue(page(activity) instanceof CheckAndWinMainFragment);
	}

	@Test
	public void helpShowsItsPage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.string.title_help);
		page(activity);
		TextView title = (TextView) activity.findViewById(R.id.fragment_help_title);
		assertEquals("HOW TO PLAY", title.getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.fragment_help_body_line8)).getText().length() > 0);
	}

	@Test
	public void aboutUsLinksDrawerAndSixTapsOnTheHeader() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.string.title_about_us);
		page(activity);

		// Each link starts an ACTION_VIEW intent whose data is the URL held in the matching string
		// resource.
		activity.findViewById(R.id.selnenia_twitter).performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(activity.getString(R.string.app2syou_twitter), link.getDataString());
		activity.findViewById(R.id.selnenia_website).performClick();
		assertEquals(activity.getString(R.string.app2syou_website), shadowOf(activity).getNextStartedActivity().getDataString());

		ImageView arrow = (ImageView) activity.findViewById(R.id.drawer_arrow);
		((SlidingDrawer) activity.findViewById(R.id.slidingdrawer)).open();
		assertEquals(R.drawable.about_selnenia_arrow_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		((SlidingDrawer) activity.findViewById(R.id.slidingdrawer)).close();
		assertEquals(R.drawable.about_selnenia_arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());

		// Five header taps start nothing, the sixth starts EasterEggActivity, and a seventh tap
		// straight after starts nothing again.
		for (int tap = 1; tap <= 5; tap++) {
			activity.findViewById(R.id.about_us_image_header).performClick();
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.findViewById(R.id.about_us_image_header).performClick();
		Intent easterEgg = shadowOf(activity).getNextStartedActivity();
		assertEquals(EasterEggActivity.class.getName(), easterEgg.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(EasterEggActivity.class, easterEgg).setup().get()
				.findViewById(android.R.id.content));
		activity.findViewById(R.id.about_us_image_header).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void likeUsOpensTheLikePageWithTheSessionToken() throws Exception {
		// The like page takes its token from the active session, so one is opened before the
		// success screen starts.
		fixtures.openSession();
		Bundle extras = new Bundle();
		extras.putString(BundleExtras.EXTRA_BRANCH_ID, "1");
		extras.putString(BundleExtras.EXTRA_BRANCH_NAME, "Hamra");
		CheckInAndWinSuccessActivity success = Robolectric.buildActivity(CheckInAndWinSuccessActivity.class,
				new Intent().putExtras(extras)).setup().get();
		// The success screen shows no home button in its toolbar.
		assertNull(Fixtures.homeButton(success));
		shadowOf(success).clickMenuItem(R.id.item_navigation_like_us);
		Intent like = shadowOf(success).getNextStartedActivity();
		assertEquals(FacebookPageLikeActivity.class.getName(), like.getComponent().getClassName());

		FacebookPageLikeActivity page = Robolectric.buildActivity(FacebookPageLikeActivity.class, like).setup().get();
		final WebView webView = (WebView) page.findViewById(R.id.webview);
		// The WebView loads asynchronously; once a URL is loaded, it must be the Facebook like
		// plugin with the session token as its last parameter.
		Fixtures.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://www.facebook.com/plugins/like.php?"));
		assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("access_token=" + fixtures.token));

		// A tap before any session is set loads the plugin page without a token.
		FacebookLike early = new FacebookLike(page);
		early.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(shadowOf(early).getLastLoadedUrl().endsWith("access_token="));
	}
}
