/*
 * Checks the app's helpers one at a time and without servers. It covers great-circle distances in
 * metres and nearest-first branch sorting, and newest-first ordering of winning tickets by their
 * day-month-year dates. It also covers BaseTask's guard against overlapping runs,
 * FusedLocationUtils reporting a null fix when its connection fails, and GMapV2Direction turning a
 * Directions XML response into route points.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.selnenia.bankofbeirut.checkinandwin.local.objects.WinningTicket;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.Branch;
import com.selnenia.bankofbeirut.checkinandwin.threads.BaseTask;
import com.selnenia.bankofbeirut.checkinandwin.utils.BranchesUtils;
import com.selnenia.bankofbeirut.checkinandwin.utils.FusedLocationUtils;
import com.selnenia.bankofbeirut.checkinandwin.utils.GMapV2Direction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class RulesTest {

	@Test
	public void distancesAreInMetresAndBranchesSortNearestFirst() {
		// One degree along a meridian is 111.195 km on a 6371 km sphere.
		assertEquals(111195, BranchesUtils.distFrom(0, 0, 1, 0), 1);
		// Along a parallel the distance shrinks by the cosine of the latitude, so dividing by cos
		// 10° should bring one degree of longitude back to about 111195 m, within 20 m.
		assertEquals(111195, BranchesUtils.distFrom(10, 20, 10, 21) / Math.cos(Math.toRadians(10)), 20);
		assertEquals(0, BranchesUtils.distFrom(33.8966, 35.4823, 33.8966, 35.4823), 0.001);
		List<Branch> branches = Arrays.asList(new Branch(5, "Byblos", 34.1230, 35.6519, null),
				new Branch(1, "Hamra", 33.8966, 35.4823, null), new Branch(4, "Jounieh", 33.9808, 35.6178, null));
		// Longitude comes before latitude.
		ArrayList<Branch> sorted = BranchesUtils.sortBranchesByNearest(branches, 35.6100, 33.9900);
		// From (33.99, 35.61), Jounieh is about 1.2 km away, Byblos about 15.3 km and Hamra about
		// 15.7 km, which gives this order.
		assertEquals(Arrays.asList("Jounieh", "Byblos", "Hamra"),
				Arrays.asList(sorted.get(0).getName(), sorted.get(1).getName(), sorted.get(2).getName()));
		// The input list keeps its order, so sortBranchesByNearest returns a sorted copy and
		// leaves its argument unchanged.
		assertEquals("Byblos", branches.get(0).getName());
	}

	@Test
	public void ticketsOrderNewestFirst() {
		// Compared as text in descending order, 31-12-2015 would come first and 05-03-2016 last,
		// the reverse of the expected order; compareTo must therefore read these as day-month-year
		// dates.
		WinningTicket march = new WinningTicket(null, null, "05-03-2016", "a");
		WinningTicket february = new WinningTicket(null, null, "28-02-2016", "b");
		WinningTicket lastYear = new WinningTicket(null, null, "31-12-2015", "c");
		List<WinningTicket> tickets = new ArrayList<>(Arrays.asList(lastYear, march, february));
		Collections.sort(tickets);
		assertEquals(Arrays.asList(march, february, lastYear), tickets);
	}

	@Test
	public void aRunningTaskIsNotStartedTwiceAndOnceKeepsAFinishedResult() throws Exception {
		// The latch holds the first run inside executeAsync, so the second call arrives while it
		// is still running; runs counts how often the commander actually ran.
		final CountDownLatch release = new CountDownLatch(1);
		final AtomicInteger runs = new AtomicInteger();
		BaseTask<String> task = new BaseTask<String>(RuntimeEnvironment.getApplication(), new BaseTask.AbstractTaskCommander<String>() {
			@Override
			public String executeAsync(Context context, Object... params) {
				runs.incrementAndGet();
				try {
					release.await();
				} catch (InterruptedException e) {
					return null;
				}
				return "done";
			}
		}) { };
		final List<String> results = new ArrayList<>();
		task.setTaskHelperCallback(new BaseTask.AbstractTaskCallback<String>() {
			@Override
			public void onPostExecute(String result) {
				results.add(result);
			}
		});
		task.executeAsync();
		assertTrue(task.isRunning());
		// This call is ignored because a run is in progress: runs stays at 1 and only one result
		// is posted.
		task.executeAsync();
		release.countDown();
		Fixtures.waitFor(() -> results.size() == 1);
		assertEquals(1, runs.get());
		assertFalse(task.isRunning());

		// With arguments (true, false) after a finished run, the commander is not run again; the
		// sleep and a looper pass give any stray run time to show. A plain call afterwards runs it
		// a second time.
		task.executeAsync(true, false, new Object[0]);
		Thread.sleep(100);
		Fixtures.waitFor(() -> true);
		assertEquals(1, runs.get());
		task.executeAsync();
		Fixtures.waitFor(() -> results.size() == 2);
		assertEquals(2, runs.get());
	}

	@Test
	public void aFailedLocationConnectionReportsNoFix() {
		final List<Location> fixes = new ArrayList<>();
		// onConnectionFailed is called by hand with a null result, and the callback must then
		// receive exactly one null location.
		FusedLocationUtils utils = new FusedLocationUtils();
		utils.getLocation(RuntimeEnvironment.getApplication(), new FusedLocationUtils.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				fixes.add(location);
			}
		});
		utils.onConnectionFailed(null);
		assertEquals(Collections.singletonList(null), fixes);
	}

	@Test
	public void directionsReadEachStepsStartPolylineAndEnd() throws Exception {
		// One Directions step with a start point, an encoded polyline and an end point.
		String xml = "<DirectionsResponse><status>OK</status><route><leg><step>"
				+ "<start_location><lat>38.4</lat><lng>-120.1</lng></start_location>"
				+ "<polyline><points>_p~iF~ps|U_ulLnnqC_mqNvxq`@</points></polyline>"
				+ "<end_location><lat>43.3</lat><lng>-126.5</lng></end_location></step></leg></route></DirectionsResponse>";
		org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")));
		List<com.google.android.gms.maps.model.LatLng> points = new GMapV2Direction().getDirection(doc);
		// The expected route is the step's start, then the three points from its encoded polyline,
		// then its end, each compared within 1e-9 degrees.
		double[][] expected = { { 38.4, -120.1 }, { 38.5, -120.2 }, { 40.7, -120.95 }, { 43.252, -126.453 }, { 43.3, -126.5 } };
		assertEquals(expected.length, points.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], points.get(i).latitude, 1e-9);
			assertEquals(expected[i][1], points.get(i).longitude, 1e-9);
		}
	}
}
