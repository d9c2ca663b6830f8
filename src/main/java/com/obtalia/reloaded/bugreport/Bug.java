/*
 * Captures a crash as one record and keeps it in the bug table until it is uploaded. build fills
 * every field from the Build constants, the context, the crashing thread and the throwable's
 * printed stack trace. insert writes the record and stores the new row id. select rebuilds records
 * from rows, ordered by id. lockAll, unlock and delete then change or remove rows by that id.
 * Every database step holds the shared BugReportSQLAdapter sync object and opens and closes its
 * own helper, so the calls never overlap one another.
 */
package com.obtalia.reloaded.bugreport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One crash, as a row of the bug table of BugReportSQLAdapter. The id is -1 until insert stores
 * the row.
 */
public class Bug {
  /** Platform id of Android on the bug report server. */
  private static final int PLATFORM_ANDROID = 2;
  /**
   * select reads the cursor by position, so this order must match the getLong, getInt and
   * getString indexes 0 to 13 there. The locked column is not read back.
   */
  private static final String[] COLUMNS = { "id", "appId", "platformId", "osVersion", "packageName",
      "deviceBrand", "deviceModel", "deviceInfo", "className", "threadName", "crashMessage",
      "stacktrace", "accounts", "dateCollected" };

  /**
   * -1 marks a bug with no stored row. unlock and delete on such a bug match no row and return
   * false.
   */
  private long id = -1;
  private int appId;
  private int platformId = PLATFORM_ANDROID;
  private String osVersion;
  private String packageName;
  private String deviceBrand;
  private String deviceModel;
  private String deviceInfo;
  private String className;
  private String threadName;
  private String crashMessage;
  private String stacktrace;
  private String accounts;
  private String dateCollected;

  /**
   * Nothing is stored here; insert must be called to keep the bug. The crash message is null when
   * the throwable has no message.
   */
  public static Bug build(Context context, Class<?> clazz, Thread thread, Throwable ex, int appId) {
    Bug bug = new Bug();
    bug.appId = appId;
    // A release of 4.4 on SDK level 19 gives "4.4 (19)".
    bug.osVersion = Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    bug.packageName = context.getPackageName();
    bug.deviceBrand = Build.BRAND;
    bug.deviceModel = Build.MODEL;
    bug.deviceInfo = Build.MANUFACTURER + " " + Build.PRODUCT + " " + Build.DEVICE;
    bug.className = clazz.getName();
    bug.threadName = thread.getName();
    bug.crashMessage = ex.getMessage();
    StringWriter trace = new StringWriter();
    // printStackTrace writes the full trace into the in-memory writer, including any "Caused by"
    // sections.
    ex.printStackTrace(new PrintWriter(trace));
    bug.stacktrace = trace.toString();
    bug.accounts = getAccounts(context);
    // Locale.US keeps the digits ASCII whatever the device language is. The time is the device's
    // local time, and this pattern sorts correctly as text.
    bug.dateCollected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    return bug;
  }

  /**
   * Each name is followed by ';', so two accounts a and b give "a;b;". No accounts, or no
   * permission to list them, gives an empty string.
   */
  private static String getAccounts(Context context) {
    StringBuilder names = new StringBuilder();
    try {
      for (Account account : AccountManager.get(context).getAccounts()) {
        names.append(account.name).append(';');
      }
    } catch (SecurityException e) {
      // no permission to list the accounts: leave them out
    }
    return names.toString();
  }

  /**
   * Stores the bug unlocked and takes the new row's id; false when the insert failed.
   */
  public boolean insert(Context context) {
    // The same lock guards select, update and delete, so a read never sees a half-finished write
    // made through these methods.
    synchronized (BugReportSQLAdapter.getSyncObject()) {
      BugReportSQLAdapter helper = new BugReportSQLAdapter(context);
      SQLiteDatabase db = helper.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("appId", appId);
      values.put("platformId", platformId);
      values.put("osVersion", osVersion);
      values.put("packageName", packageName);
      values.put("deviceBrand", deviceBrand);
      values.put("deviceModel", deviceModel);
      values.put("deviceInfo", deviceInfo);
      values.put("className", className);
      values.put("threadName", threadName);
      values.put("crashMessage", crashMessage);
      values.put("stacktrace", stacktrace);
      values.put("accounts", accounts);
      values.put("dateCollected", dateCollected);
      // SQLiteDatabase.insert returns -1 on failure, so a failed insert puts the id back to its
      // "not stored" value.
      id = db.insert("bug", null, values);
      // The helper is closed after each call, so no database handle stays open between calls.
      helper.close();
      return id > -1;
    }
  }

  /** Null when no bug has that id. */
  public static Bug get(Context context, long id) {
    // The id is bound as a string argument. Because the id is the row key, at most one row
    // matches.
    ArrayList<Bug> bugs = select(context, "id=?", new String[] { String.valueOf(id) });
    return bugs.isEmpty() ? null : bugs.get(0);
  }

  /** Every stored bug that no upload holds locked, oldest first. */
  public static ArrayList<Bug> getAll(Context context) {
    // Only rows whose locked column is 0 are returned. Rows locked by lockAll(true) stay hidden
    // until unlock or lockAll(false) clears them.
    return select(context, "locked=?", new String[] { "0" });
  }

  private static ArrayList<Bug> select(Context context, String where, String[] args) {
    ArrayList<Bug> result = new ArrayList<Bug>();
    synchronized (BugReportSQLAdapter.getSyncObject()) {
      BugReportSQLAdapter helper = new BugReportSQLAdapter(context);
      SQLiteDatabase db = helper.getReadableDatabase();
      // Ordering by "id" ascending returns rows in insertion order.
      Cursor cursor = db.query("bug", COLUMNS, where, args, null, null, "id");
      while (cursor.moveToNext()) {
        Bug bug = new Bug();
        bug.id = cursor.getLong(0);
        bug.appId = cursor.getInt(1);
        bug.platformId = cursor.getInt(2);
        bug.osVersion = cursor.getString(3);
        bug.packageName = cursor.getString(4);
        bug.deviceBrand = cursor.getString(5);
        bug.deviceModel = cursor.getString(6);
        bug.deviceInfo = cursor.getString(7);
        bug.className = cursor.getString(8);
        bug.threadName = cursor.getString(9);
        bug.crashMessage = cursor.getString(10);
        bug.stacktrace = cursor.getString(11);
        bug.accounts = cursor.getString(12);
        bug.dateCollected = cursor.getString(13);
        result.add(bug);
      }
      // The cursor is closed before the helper that owns its database.
      cursor.close();
      helper.close();
    }
    return result;
  }

  /**
   * Locks (or unlocks) every stored bug; true when at least one row changed.
   */
  public static boolean lockAll(Context context, boolean lock) {
    // A null where clause matches every row in the table, locked or not.
    return update(context, lock, null, null);
  }

  /** Makes this bug available to the next upload again. */
  public boolean unlock(Context context) {
    // Only this bug's row is unlocked. A bug with id -1 matches nothing and returns false.
    return update(context, false, "id=?", new String[] { String.valueOf(id) });
  }

  private static boolean update(Context context, boolean lock, String where, String[] args) {
    synchronized (BugReportSQLAdapter.getSyncObject()) {
      BugReportSQLAdapter helper = new BugReportSQLAdapter(context);
      ContentValues values = new ContentValues();
      // The flag is stored as 1 or 0, which is the form getAll compares against "0".
      values.put("locked", lock ? 1 : 0);
      int rows = helper.getWritableDatabase().update("bug", values, where, args);
      helper.close();
      return rows > 0;
    }
  }

  /**
   * Returns true only when a row with this id was removed. After a delete, the object still holds
   * its old id.
   */
  public boolean delete(Context context) {
    synchronized (BugReportSQLAdapter.getSyncObject()) {
      BugReportSQLAdapter helper = new BugReportSQLAdapter(context);
      int rows = helper.getWritableDatabase().delete("bug", "id=?", new String[] { String.valueOf(id) });
      helper.close();
      return rows > 0;
    }
  }

  /** The report as plain text, for the e-mail. */
  @Override
  public String toString() {
    // Any null field prints as "null". The stack trace comes last, after a blank line.
    return "App id: " + appId + "\nPlatform id: " + platformId + "\nOS version: " + osVersion
        + "\nPackage: " + packageName + "\nDevice: " + deviceBrand + " " + deviceModel
        + "\nDevice info: " + deviceInfo + "\nClass: " + className + "\nThread: " + threadName
        + "\nDate: " + dateCollected + "\nMessage: " + crashMessage + "\n\n" + stacktrace;
  }

  public long getId() { return id; }
  public int getAppId() { return appId; }
  public int getPlatformId() { return platformId; }
  public String getOsVersion() { return osVersion; }
  public String getPackageName() { return packageName; }
  public String getDeviceBrand() { return deviceBrand; }
  public String getDeviceModel() { return deviceModel; }
  public String getDeviceInfo() { return deviceInfo; }
  public String getClassName() { return className; }
  public String getThreadName() { return threadName; }
  public String getCrashMessage() { return crashMessage; }
  public String getStacktrace() { return stacktrace; }
  public String getAccounts() { return accounts; }
  public String getDateCollected() { return dateCollected; }
}
