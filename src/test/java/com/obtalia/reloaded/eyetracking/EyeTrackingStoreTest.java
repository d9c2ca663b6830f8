/*
 * Checks that eye-tracking sessions and their logs are saved to, read back from and deleted from
 * local storage through Session, using a Robolectric activity as context. The session helper
 * builds, saves and asserts each session, so a failed save stops the test at once.
 */
package com.obtalia.reloaded.eyetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obtalia.reloaded.eyetracking.data.Session;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EyeTrackingStoreTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private Session session(long id, String start, String end) {
		Session session = Session.create(activity);
		session.setId(id);
		session.setStart(start);
		session.setEnd(end);
		assertTrue(session.save());
		return session;
	}

	@Test
	public void sessionsWithTheirLogsAreStoredReadAndDeleted() throws Exception {
		Session first = session(100, "10:00", "10:05");
		assertTrue(first.log("screen", "open", "main", "m1").save());
		assertTrue(first.log("button", "tap", "checkin", null).save());
		Session second = session(200, "11:00", "11:01");
		second.log("screen", "open", "help", "m2").save();
		session(300, "12:00", null);   // still open: the newest session is left out

		// Only sessions with an end are returned, each with its logs loaded.
		ArrayList<Session> closed = Session.selectClosedSessions(activity);
		assertEquals(2, closed.size());
		// Results are ordered by id, so session 100 comes before 200.
		assertEquals(100, closed.get(0).getId());
		assertEquals("10:05", closed.get(0).getEnd());
		assertEquals(2, closed.get(0).getLogs().size());
		assertEquals("checkin", closed.get(0).getLogs().get(1).getParam());
		JSONArray json = closed.get(0).createJSON();
		assertEquals("open", json.getJSONObject(0).getString("Action"));
		assertEquals("m1", json.getJSONObject(0).getString("Meta"));
		// A log saved with null meta has no Meta key in the JSON at all, rather than a null value.
		assertFalse(json.getJSONObject(1).has("Meta"));

		session(100, "10:00", "10:06");   // saving again replaces the row
		assertEquals("10:06", Session.selectClosedSessions(activity).get(0).getEnd());
		// Deleting one closed session leaves the other.
		assertTrue(closed.get(0).delete());
		assertEquals(1, Session.selectClosedSessions(activity).size());
		// A session without logs reports its delete as failed; its row is gone all the same.
		Session empty = session(50, "09:00", "09:01");
		assertFalse(empty.delete());
		// With 100 and 50 deleted and 300 still open, 200 is the only closed session left.
		assertEquals(200, Session.selectClosedSessions(activity).get(0).getId());
	}
}
