/*
 * SQLiteOpenHelper for the database that holds crash records in a single bug table; it also
 * exposes a static lock object that callers can share. An upgrade drops and recreates the table,
 * so any stored bugs are lost when the version changes.
 */
package com.obtalia.reloaded.bugreport;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BugReportSQLAdapter extends SQLiteOpenHelper {
  // CONSTANTS
  private static final String DATABASE_NAME = "selnenia.bugreport";
  private static final int   DATABASE_VERSION = 1;

  // LOCK
  private static Object sync = new Object(); 
  
  public static Object getSyncObject() {
    return sync;
  }
  
  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {   
    // New rows get locked = 0; the id column autoincrements, so ids are not reused after rows are
    // deleted.
    String query = "create table bug (id integer PRIMARY KEY AUTOINCREMENT, appId integer not null, platformId integer not null, osVersion text null, packageName text null, deviceBrand text null, deviceModel text null, deviceInfo text null, className text not null, threadName text not null, crashMessage text null, stacktrace text not null, accounts text null, dateCollected text not null, locked int not null DEFAULT 0);";
    sqLiteDatabase.execSQL(query);  
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    // Drop all tables
    String query = "DROP TABLE IF EXISTS bug;";
    // Drops every stored, unsent bug before recreating the empty table.
    sqLiteDatabase.execSQL(query);
    // Re Create all tables
    onCreate(sqLiteDatabase);
  }
  
  /**
   * Raising DATABASE_VERSION above the stored version makes the first open call onUpgrade.
   */
  public BugReportSQLAdapter(Context context){
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }
}
