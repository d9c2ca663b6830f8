/*
 * Holds one tracked action that belongs to a session and moves it between memory, the "tracks"
 * table and JSON. Session.log builds instances, save inserts them, selectAllForSession rebuilds
 * them for a session id, and deleteAllForSession removes them. Every database method opens and
 * closes its own EyeTrackingSQLAdapter. It does so inside a block synchronized on the adapter's
 * shared sync object, the same lock Session uses.
 */
package com.obtalia.reloaded.eyetracking.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtalia.reloaded.eyetracking.EyeTrackingSQLAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackLog {
	
	Context context;
	
	public long sessionid;
	/**
	 * Whole seconds since the epoch when set by Session.log; rows read back keep whatever value
	 * was stored.
	 */
	public long timestamp;
	public String actionCategory;
	public String action;
	public String param;
	public String meta;
	
	public long getSessionid() {
		return sessionid;
	}
	
	public void setSessionid(long sessionid) {
		this.sessionid = sessionid;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public String getActionCategory() {
		return actionCategory;
	}
	
	public void setActionCategory(String actionCategory) {
		this.actionCategory = actionCategory;
	}
	
	public String getAction() {
		return action;
	}
	
	public void setAction(String action) {
		this.action = action;
	}
	
	public String getParam() {
		return param;
	}
	
	public void setParam(String param) {
		this.param = param;
	}

	public String getMeta() {
		return this.meta;
	}
	
	public void setMeta(String meta) {
		this.meta = meta;
	}
	
	/**
	 * Protected, so instances come from Session.log, from selectAllForSession, or from code in
	 * this package or in subclasses.
	 */
	protected TrackLog(Context context, long sessionid) {
		this.context = context;
		this.sessionid = sessionid;
	}
	
	public boolean save() {
		synchronized (EyeTrackingSQLAdapter.getSyncObject()) {
			boolean result = true;
			EyeTrackingSQLAdapter dbHelper = new EyeTrackingSQLAdapter(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("session_id", sessionid);
			values.put("timestamp", timestamp);
			values.put("actioncategory", actionCategory);
			values.put("action", action);
			values.put("param",  param);
			values.put("meta", meta);
	
			// Each call issues a plain insert, so saving the same object twice stores two rows
			// unless the table rejects one. In that case insert returns -1 and save returns false.
			result &= (db.insert("tracks", null, values) > -1);
			db.close();
			dbHelper.close();
			
			return result;
		}
	}
	
	public static boolean deleteAllForSession(Context context, long sessionid) {
		synchronized (EyeTrackingSQLAdapter.getSyncObject()) {	
			boolean result = true;
			EyeTrackingSQLAdapter dbHelper = new EyeTrackingSQLAdapter(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			String _sessionid = String.valueOf(sessionid);
	
			// True only when at least one row matched, so a session with no tracks reports false.
			result &= (db.delete("tracks", "session_id=?", new String[] {_sessionid}) > 0);
			db.close();
			dbHelper.close();
			return result;
		}
	}
	
	public static ArrayList<TrackLog> selectAllForSession(Context applicationContext, long sessionid) {
		ArrayList<TrackLog> result = new ArrayList<TrackLog>();

		synchronized (EyeTrackingSQLAdapter.getSyncObject()) {
			EyeTrackingSQLAdapter dbHelper = null;
			SQLiteDatabase db = null;
			Cursor cursorResult = null;

			try {
				String[] columns = new String[] {"session_id", "timestamp", "actioncategory",
						"action",  "param", "meta"};		
				// The id is passed as a bound selection argument, not joined into the where
				// clause.
				String _sessionid = String.valueOf(sessionid);
				
				dbHelper = new EyeTrackingSQLAdapter(applicationContext);
				db = dbHelper.getReadableDatabase();
				
				cursorResult = db.query("tracks", columns, "session_id=?",
						new String[] {_sessionid}, null, null, null);
				((Activity) applicationContext).startManagingCursor(cursorResult);
				
				if (cursorResult == null || cursorResult.getCount() == 0) {
					return result;
				}
				
				
				cursorResult.moveToFirst();
				// Column 0 is fetched but never read: each log takes sessionid from the argument,
				// which the filter guarantees is equal.
				for (int i = 0; i < cursorResult.getCount(); i++) {
					TrackLog temp = new TrackLog(applicationContext, sessionid);
					temp.setTimestamp(cursorResult.getLong(1));
					temp.setActionCategory(cursorResult.getString(2));
					temp.setAction(cursorResult.getString(3));
					temp.setParam(cursorResult.getString(4));
					temp.setMeta(cursorResult.getString(5));
					result.add(temp);
					cursorResult.moveToNext();
				}
				
			} catch (Exception e) {
				//on error the logs read so far are returned.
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

			return result;
		}
	}
	
	public JSONObject createJSON() throws JSONException {
		JSONObject result = new JSONObject();
		// Keys are capitalized and sessionid is left out. org.json's put removes a key whose value
		// is null, so unset string fields are absent from the object.
		result.put("Timestamp", timestamp);
		result.put("ActionCategory", actionCategory);
		result.put("Action", action);
		result.put("Param", param);
		result.put("Meta", meta);
		return result;
	}

}
