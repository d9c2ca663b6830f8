/*
 * Creates the local eyetracking database. It has a sessions table and a tracks table, whose rows
 * point to a session through session_id. Callers serialise their access on the shared sync object.
 */
package com.obtalia.reloaded.eyetracking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local database of tracked sessions and their logs.
 */
public class EyeTrackingSQLAdapter extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "selnenia.eyetracking";
	private static final int DATABASE_VERSION = 1;

	/**
	 * One lock object for the whole process, shared by every instance of the adapter.
	 */
	private static Object sync = new Object();

	/**
	 * Shared lock object for callers that must serialise access to the tables.
	 */
	public static Object getSyncObject() {
		return sync;
	}

	public EyeTrackingSQLAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table sessions (id integer PRIMARY KEY, sessionstart text null, sessionend text null);");
		// AUTOINCREMENT keeps track ids from being reused after rows are deleted.
		db.execSQL("create table tracks (id integer PRIMARY KEY AUTOINCREMENT, session_id integer not null, timestamp integer not null, actioncategory text null, action text null, param text null, meta text null);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every stored session and track and then rebuilds empty tables. tracks
		// is dropped before the sessions it refers to.
		db.execSQL("DROP TABLE IF EXISTS tracks;");
		db.execSQL("DROP TABLE IF EXISTS sessions;");
		onCreate(db);
	}
}
