/*
 * Appends plain-text progress notes for each upload run to a file named after the package in a
 * bugreport-logs directory on external storage. When that storage is not mounted, writes are
 * skipped silently, and I/O errors are only printed. The log methods build fixed-format fragments.
 * Most start with a newline, but logReportingResult does not, so its " ==> true" lands on the same
 * line as the preceding REPORTING BUG entry.
 */
package com.obtalia.reloaded.bugreport;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class LogUtils {

  /**
   * With append false the file is truncated before writing; all callers here pass true.
   */
  public static void logToFile(String fileName, String text, boolean append) {
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      File appDirectory = new File(Environment.getExternalStorageDirectory(), "bugreport-logs");
      if ( appDirectory != null && ! appDirectory.exists() ) {
        appDirectory.mkdirs();
      }
      try {
        File file = new File(appDirectory, fileName);
        FileWriter writer = new FileWriter(file, append);
        // The writer is closed even when write or flush throws.
        try {
          writer.write(text);
          writer.flush();
        } finally {
          writer.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  
  public static void writeLog(Context context, String text) {
    // Example: package com.example.app writes to bugreport-logs/com.example.app.txt.
    logToFile(context.getPackageName() + ".txt", text, true);
  }
  
  public static void logReportingStarted(Context context) {
    String text = "===========================";
    text += "\nREPORTING : Started\n";
    text += "===========================";
    writeLog(context, text);
  }
  
  public static void logFetchedBugs(Context context, ArrayList<Bug> bugs) {
    String text = "\nBUGS COUNT : " + bugs.size();
    // Example: ids 3, 7 and 9 give "BUGS COUNT : 3" followed by "BUGS : 3 | 7 | 9"; an empty list
    // writes only the count line.
    for (int i = 0 ; i < bugs.size() ; i++) {
      if ( i == 0 ) {
        text += "\nBUGS : "; 
      }
      text += bugs.get(i).getId() + (i == bugs.size() - 1 ? "" : " | ");
    }
    writeLog(context, text);
  }
  
  public static void logBugsLocked(Context context, boolean success) {
    String text = "\nBUGS LOCKED : " + success;
    writeLog(context, text);    
  }
  
  public static void logReportingBug(Context context, Bug bug) {
    String text = "\n\nREPORTING BUG: " + bug.getId();
    writeLog(context, text);
  }
  
  public static void logReportingResult(Context context, boolean success, Throwable t) {
    String text = " ==> " + success;
    if ( t != null ) {
      // A throwable with a null message is written as "ERROR : null" by string concatenation.
      text += " ==> ERROR : " + t.getMessage();
    }
    writeLog(context, text);
  }
  
  public static void logUnLockingBug(Context context, Bug bug, boolean success) {
    String text = "\nUNLOCKING BUG: " + bug.getId() + " ==> " + success;
    writeLog(context, text);
  }
  
  public static void logDeletingBug(Context context, Bug bug, boolean success) {
    String text = "\nDELETING BUG: " + bug.getId() + " ==> " + success;
    writeLog(context, text);
  }
  
  public static void logReportingEnded(Context context) {
    String text = "\n===========================";
    text += "\nREPORTING : Ended\n";
    // The trailing blank lines and plus-sign rule separate this run from the next run's entries in
    // the same file.
    text += "===========================\n\n\n";
    text += "+++++++++++++++++++++++++++\n\n\n";
    writeLog(context, text);
  }
}
