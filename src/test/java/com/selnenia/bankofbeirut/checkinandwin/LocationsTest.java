/*
 * Drives the Our Location page of MainActivity end to end against the local servers Fixtures
 * starts, with a session signed in before each test. The first test seeds a GPS fix and waits for
 * the branch list, then checks the map markers and the list/map toggle. It then moves the fix,
 * refreshes with a pull gesture, and follows a branch tap into the directions screen and its route
 * polyline. The second test leaves the location unset and times the loading overlay through its
 * tries. The third loads a branch image twice, the second time with the check-in server stopped.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.obtalia.reloaded.ui.loadingview.LoadingView;
import com.selnenia.bankofbeirut.checkinandwin.fragments.OurLocationFragment;
import com.selnenia.bankofbeirut.checkinandwin.local.objects.BundleExtras;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import standin.CheckInServer;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationsTest {
	/**
	 * Built and started in setUp and stopped in tearDown, so each test gets running servers and a
	 * cleared session.
	 */
	private Fixtures fixtures;

	@Before
	public void setUp() throws Exception {
		fixtures = new Fixtures().start();
		fixtures.signIn();
	}

	@After
	public void tearDown() {
		fixtures.stop();
	}

	/**
	 * Builds the row at position through the adapter directly, so it reads the branch name even
	 * for rows the ListView has not laid out.
	 */
	private static String name(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.branch_list_item_text_left)).getText().toString();
	}

	/**
	 * Sends a press near the top edge at x 50, then a release 300 ms later at 80% of the view's
	 * height, with no move events in between; the list reads this as a pull to refresh.
	 */
	private static void pull(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 50, view.getHeight() * 0.8f, 0));
	}

	@Test
	public void ourLocationsListsMapsRefreshesAndRoutes() throws Exception {
		// Set before the page opens, so its first load sorts branches from this fix, with Hamra
		// nearest.
		Fixtures.setLocation(33.8976, 35.4823);   // by Hamra
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.string.title_our_location);
		// Runs the posted fragment transaction so the page's views exist before they are looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) main.findViewById(R.id.locations_list);
		Fixtures.waitFor(() -> list.getAdapter() != null);
		// The list and the map both show five branches, nearest first.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Hamra", name(list, 0));
		assertEquals("Verdun", name(list, 1));

		OurLocationFragment page = (OurLocationFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
		SupportMapFragment mapFragment = (SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.locations_map);
		GoogleMap map = mapFragment.getMap();
		assertEquals(5, map.getMarkers().size());
		assertEquals("Hamra", map.getMarkers().get(0).getTitle());
		// The map starts hidden, with the list shown.
		assertEquals(View.GONE, mapFragment.getView().getVisibility());

		MenuItem locate = shadowOf(main).getOptionsMenu().findItem(R.id.item_navigation_bar_locate);
		// The locate item toggles the page: the first call shows the map, hides the list and swaps
		// in the list icon; the second hides the map and restores the locate icon.
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, locate);
		assertEquals(View.VISIBLE, mapFragment.getView().getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(R.drawable.navigation_bar_locate_list, shadowOf(locate.getIcon()).getCreatedFromResId());
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, locate);
		assertEquals(View.GONE, mapFragment.getView().getVisibility());
		assertEquals(R.drawable.navigation_bar_locate, shadowOf(locate.getIcon()).getCreatedFromResId());

		Fixtures.setLocation(34.1200, 35.6500);   // by Byblos
		// A refresh is detected by the adapter being replaced, not by its contents changing, so
		// the old adapter is kept for comparison.
		final ListAdapter before = list.getAdapter();
		pull(list);
		Fixtures.waitFor(() -> list.getAdapter() != before);
		assertEquals("Byblos", name(list, 0));
		assertEquals("Jounieh", name(list, 1));

		// Tapping the nearest row, now Byblos, starts OurLocationDirectionActivity; Robolectric
		// only records the intent, so it is replayed into a new activity by hand.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent directions = shadowOf(main).getNextStartedActivity();
		assertEquals(OurLocationDirectionActivity.class.getName(), directions.getComponent().getClassName());
		OurLocationDirectionActivity route = Robolectric.buildActivity(OurLocationDirectionActivity.class, directions).setup().get();
		final GoogleMap routeMap = ((SupportMapFragment) route.getSupportFragmentManager().findFragmentById(R.id.directions_map)).getMap();
		assertEquals("Byblos", routeMap.getMarkers().get(0).getTitle());
		// The route arrives asynchronously; its polyline must run from the current fix (34.12,
		// 35.65) to the Byblos branch (34.1230, 35.6519), within 1e-5 degrees.
		Fixtures.waitFor(() -> routeMap.getPolylines().size() == 1);
		List<LatLng> points = routeMap.getPolylines().get(0).getPoints();
		assertEquals(34.1200, points.get(0).latitude, 1e-5);
		assertEquals(35.6500, points.get(0).longitude, 1e-5);
		assertEquals(34.1230, points.get(points.size() - 1).latitude, 1e-5);
		assertEquals(35.6519, points.get(points.size() - 1).longitude, 1e-5);
	}

	@Test
	public void withoutAFixTheLoadingEndsAfterThreeTries() throws Exception {
		// No location is set here, so the page never gets a fix.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.string.title_our_location);
		shadowOf(Looper.getMainLooper()).idle();
		OurLocationFragment page = (OurLocationFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
		// The loading overlay is taken as the second child of the page's root view.
		LoadingView overlay = (LoadingView) ((ViewGroup) page.getView()).getChildAt(1);
		// Idling 41 seconds passes two 20-second waits with a margin, and the overlay is still up;
		// 20 more seconds ends the third try, and the overlay must be gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));   // two 20 s timeouts
		assertTrue(overlay.isVisible());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertFalse(overlay.isVisible());
	}

	@Test
	public void branchImagesAreShownAndThenComeFromTheCache() throws Exception {
		// Points at the check-in server's image route; the first load must decode to a bitmap 320
		// pixels wide.
		String url = "http://localhost:" + CheckInServer.PORT + "/images/2.png";
		Bundle extras = new Bundle();
		extras.putString(BundleExtras.EXTRA_BRANCH_IMAGE, url);
		final ImageView first = (ImageView) Robolectric.buildActivity(CheckInAndWinSuccessActivity.class,
				new Intent().putExtras(extras)).setup().get().findViewById(R.id.success_branch_image);
		Fixtures.waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
		assertEquals(320, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

		// With the server stopped, the second activity can only get the image from a cache; it
		// gets a new drawable whose pixel at (5, 5) matches the first one.
		fixtures.checkIn.stop();
		final ImageView again = (ImageView) Robolectric.buildActivity(CheckInAndWinSuccessActivity.class,
				new Intent().putExtras(extras)).setup().get().findViewById(R.id.success_branch_image);
		Fixtures.waitFor(() -> again.getDrawable() instanceof BitmapDrawable);
		assertNotSame(first.getDrawable(), again.getDrawable());
		assertEquals(((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(5, 5),
				((BitmapDrawable) again.getDrawable()).getBitmap().getPixel(5, 5));
	}
}
