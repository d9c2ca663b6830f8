/*
 * Installs a process-wide uncaught-exception handler that records each crash as a Bug, starts
 * BugReportService to upload stored bugs, and then either passes the exception on to the
 * previously installed handler or, when br_enable_email_reporting is true, logs the crash and
 * shows a crash dialog instead. The dialog runs on its own thread with its own Looper. Both of its
 * buttons end the process with System.exit(0), and the positive one can first open an email
 * composer with the stored bug's text.
 */
package com.obtalia.reloaded.bugreport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.obtalia.reloaded.R;

public class BugReport {
  public static final void init(final Context context) {
    // Start the Bug Reporting Service
    startReporting(context);
    // Listen to uncaught Exception
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      
      // Field initializers run when the anonymous handler is constructed, which is before
      // setDefaultUncaughtExceptionHandler replaces the default, so this holds the previous
      // handler and not this one.
      final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
      
      // Read once at install time, while showCrashDialog reads the same flag again when it builds
      // the dialog.
      final boolean enableReporting = context.getResources().getBoolean(R.bool.br_enable_email_reporting);

      @Override
      public void uncaughtException(Thread thread, Throwable ex) {
        // Save the bug
        int appId = context.getResources().getInteger(R.integer.br_app_id);
        // The class recorded is the class of the Context given to init, not the class where the
        // exception was thrown.
        Bug bug = Bug.build(context, context.getClass(), thread, ex, appId);
        bug.insert(context);
        // Start the bug reporting service in case needed
        startReporting(context);
        // Check if reporting enabled 
        if ( enableReporting ) {
          // The default handler is not called in this branch, so the crash is written to logcat
          // here, under the tag and prefix the platform uses for fatal exceptions.
          Log.e("AndroidRuntime", "FATAL EXCEPTION: " + bug.getThreadName());
          Log.e("AndroidRuntime", bug.getStacktrace());
          // Returns right after starting the dialog thread; the process ends later from a dialog
          // button.
          showCrashDialog(context, bug.getId());
        } else {
          // Call the default exception handler after the error is logged
          defaultHandler.uncaughtException(thread, ex);
        }
      }
    });
  }
  
  /* start the service that uploads the stored bugs */
  private static void startReporting(Context context) {
    // IntentService queues repeated starts and handles them one after another, so calling this at
    // init and again on each crash does not run uploads in parallel.
    Intent service = new Intent(context, BugReportService.class);
    context.startService(service);
  }
  
  /**
   * ACTION_SEND with the message/rfc822 type targets email apps, and FLAG_ACTIVITY_NEW_TASK is
   * required because the Context need not be an Activity.
   */
  static void sendEmail(Context context, String text){
    Intent i = new Intent(Intent.ACTION_SEND);
    i.setType("message/rfc822");
    i.putExtra(Intent.EXTRA_EMAIL , context.getResources().getStringArray(R.array.br_reporting_emails));
    i.putExtra(Intent.EXTRA_TEXT   , text);
    i.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.br_report_email_subject));
    i.setType("message/rfc822");
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(i);
  }
  
  public static void showCrashDialog(final Context context, final long id) {
    Thread thread = new Thread() {
      public void run() {
        try {
          // A thread needs a prepared Looper before it can show a dialog; Looper.loop then blocks,
          // handling dialog events until a button calls System.exit.
          Looper.prepare();
          AlertDialog.Builder builder = new AlertDialog.Builder(context);
          boolean enableReporting = context.getResources().getBoolean(R.bool.br_enable_email_reporting);
          builder.setTitle(context.getResources()
              .getString(enableReporting ? R.string.br_crash_dialog_title_reporting
                                         : R.string.br_crash_dialog_title_default));
          builder.create();
          builder.setNegativeButton(context.getResources()
              .getString(R.string.br_crash_dialog_negative_button_reporting),
                                     new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              System.exit(0);
            }
          });
          builder.setPositiveButton(context.getResources()
              .getString(enableReporting ? R.string.br_crash_dialog_positive_button_reporting
                                         : R.string.br_crash_dialog_positive_button_default),
                                    new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // A negative id skips the email and only exits; a missing stored bug is also
              // skipped.
              if ( id > - 1 ) {
                Bug bug = Bug.get(context, id);
                if ( bug != null ) {
                  sendEmail(context, bug.toString());                
                }
              }
              System.exit(0);
            }
          });
          
          builder.setMessage(context.getResources()
              .getString(enableReporting ? R.string.br_crash_dialog_message_reporting
                                         : R.string.br_crash_dialog_message_default));
          builder.setCancelable(false);
          builder.show();
          Looper.loop();
          Looper.getMainLooper().quit();
        } catch (Exception e) {
          // Any failure while building or showing the dialog ends the process with exit code 1.
          System.exit(1);
        }
      }
    };
    thread.start();
  }
}
