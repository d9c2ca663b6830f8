/*
 * Represents one tracking session and stores it in the "sessions" table. A seconds-based id keys
 * the session, and the TrackLog rows that share that id hold its events. create stamps a new id,
 * log builds TrackLog objects for that id, and save and delete write through a fresh
 * EyeTrackingSQLAdapter. They lock on the adapter's shared sync object, so access is serialized
 * with TrackLog's own database calls. selectClosedSessions reads sessions back and loads each
 * one's logs through getChildren, and createJSON then turns those logs into a JSON array.
 */
package com.obtalia.reloaded.eyetracking.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtalia.reloaded.eyetracking.EyeTrackingSQLAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Session {

	Context context;
	/**
	 * Whole seconds since the epoch at creation, also used as the session_id of every TrackLog
	 * made through log. Sessions created within the same second get the same id.
	 */
	long id;
	ArrayList<TrackLog> logs = new ArrayList<TrackLog>();
	/**
	 * Stored as given with no format check; save writes them into the sessionstart and sessionend
	 * columns.
	 */
	String start, end;
	
	
	private Session(Context applicationContext, long id) {
		context = applicationContext;
		this.id = id;
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public ArrayList<TrackLog> getLogs() {
		return this.logs;
	}
	
	public void setLogs(ArrayList<TrackLog> logs) {
		this.logs = logs;
	}

	public String getStart() {
		return start;
	}
	
	public void setStart(String start) {
		this.start = start;
	}
	
	public String getEnd() {
		return end;
	}
	
	public void setEnd(String end) {
		this.end = end;
	}
	
	public static Session create(Context applicationContext) {
		// Integer division truncates to whole seconds, e.g. 5999 ms gives 5.
		long id = System.currentTimeMillis() / 1000;
		return new Session(applicationContext, id);
	}
	
	public TrackLog log(String actionCategory, String action, String param, String meta) {
		// The returned log is neither saved nor added to logs; the caller must call its save() to
		// store it.
		TrackLog result =  new TrackLog(context, id);
		result.actionCategory = actionCategory;
		result.action = action;
		result.meta = meta;
		result.param = param;
		result.timestamp = System.currentTimeMillis() / 1000;
		return result;
	}

	public boolean save() {
		synchronized (EyeTrackingSQLAdapter.getSyncObject()) {
			boolean result = true;
			EyeTrackingSQLAdapter dbHelper = new EyeTrackingSQLAdapter(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("id", getId());
			values.put("sessionstart", getStart());
			values.put("sessionend",  getEnd());
			
			// CONFLICT_REPLACE makes this an upsert: saving again with the same id replaces the
			// earlier row, so save can be repeated after start or end change.
			result &= (db.insertWithOnConflict("sessions", null, values, SQLiteDatabase.CONFLICT_REPLACE) > -1);
			db.close();
			dbHelper.close();
			
			return result;
		}
	}
	
	public boolean delete() {
		boolean result = true;
		// Tracks are removed before the session row. The result is true only if at least one track
		// row and the session row were deleted, so a session with no tracks reports false.
		result &= TrackLog.deleteAllForSession(context, id);
		synchronized (EyeTrackingSQLAdapter.getSyncObject()) {
			EyeTrackingSQLAdapter dbHelper = new EyeTrackingSQLAdapter(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String _id = String.valueOf(id);
	
			result &= (db.delete("sessions", "id=?", new String[] {_id}) > 0);
			db.close();
			dbHelper.close();
		}
		
		return result;
	}	
	
	public void getChildren() {
		// Replaces logs with a fresh list read from the tracks table. createJSON returns an empty
		// array unless this has run or setLogs was called.
		logs = TrackLog.selectAllForSession(context, id);
	}

	public static ArrayList<Session> selectClosedSessions(Context applicationContext) {
		ArrayList<Session> result = new ArrayList<Session>();
		
		synchronized (EyeTrackingSQLAdapter.getSyncObject()) {
			EyeTrackingSQLAdapter dbHelper = null;
			SQLiteDatabase db = null;
			Cursor cursorResult = null;
			try {
				String[] columns = new String[] {"id", 
						"sessionstart",  "sessionend"};		
				
				dbHelper = new EyeTrackingSQLAdapter(applicationContext);
				db = dbHelper.getReadableDatabase();
				
				cursorResult = db.query("sessions", columns, null, null, null, null, null);
				((Activity) applicationContext).startManagingCursor(cursorResult);
				
				// An empty table returns the empty list before any row is read.
				if (cursorResult == null || cursorResult.getCount() == 0) {
					return result;
				}
				
				cursorResult.moveToFirst();
				// the last row is left out
				for (int i = 0; i < cursorResult.getCount() - 1; i++) { 
					long id = cursorResult.getLong(0);
					Session temp = new Session(applicationContext, id);
					temp.setStart(cursorResult.getString(1));
					temp.setEnd(cursorResult.getString(2));
					result.add(temp); 
					cursorResult.moveToNext();
				}
				
			} catch (Exception e) {
				//on error the sessions read so far are returned,
				//without loading their logs.
				return result;
			} finally {
				if (cursorResult != null) {
					cursorResult.close();
				}
				if (db != null) {
					db.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}

		// Logs are loaded after the cursor is closed and the lock released; each getChildren opens
		// its own connection under the lock.
		for (int i = 0; i < result.size(); i++) {
			result.get(i).getChildren();
		}
		return result;
	}
	
	public JSONArray createJSON() throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < logs.size(); i++) {
			// Array order follows logs, which follows the row order of the tracks query.
			result.put(logs.get(i).createJSON());
		}
		return result;
	}
	
}
