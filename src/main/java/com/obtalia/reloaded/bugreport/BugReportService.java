/*
 * IntentService that uploads every stored bug on its worker thread: it loads all bugs, locks them,
 * and reports each one through BugReportServerProxy. A bug is deleted after a successful report
 * and unlocked after a connectivity or data failure. Each step is appended to the log file through
 * LogUtils. Nothing is done or logged when no bugs are stored.
 */
package com.obtalia.reloaded.bugreport;

import android.app.IntentService;
import android.content.Intent;

import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

import java.util.ArrayList;

public class BugReportService extends IntentService {
  public BugReportService() {
    super("BugReportService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    
    BugReportServerProxy proxy = new BugReportServerProxy(getApplication());
    
    ArrayList<Bug> bugs = Bug.getAll(getApplication());
    if ( bugs.size() > 0 ) {
      LogUtils.logReportingStarted(getApplication());
      LogUtils.logFetchedBugs(getApplication(), bugs);
      // Locking happens after getAll, so the loop works on the list fetched before the lock; the
      // lock's result is only logged and does not stop the run.
      boolean locked = Bug.lockAll(getApplication(), true);
      LogUtils.logBugsLocked(getApplication(), locked);
      for (Bug bug : bugs) {
        // The try is per bug, so one failed report does not stop the others; exceptions other than
        // these two are not caught here.
        try {
          LogUtils.logReportingBug(getApplication(), bug);
          proxy.reportBug(bug);
          LogUtils.logReportingResult(getApplication(), true, null);
          // Deletion only follows a report that threw nothing; its result is logged but not acted
          // on.
          boolean deleted = bug.delete(getApplication());
          LogUtils.logDeletingBug(getApplication(), bug, deleted);
        } catch (ConnectivityException e) {
          LogUtils.logReportingResult(getApplication(), false, e);
          boolean unlocked = bug.unlock(getApplication());
          LogUtils.logUnLockingBug(getApplication(), bug, unlocked);
          e.printStackTrace();          
        } catch (DataException e) {
          LogUtils.logReportingResult(getApplication(), false, e);
          boolean unlocked = bug.unlock(getApplication());
          LogUtils.logUnLockingBug(getApplication(), bug, unlocked);
          e.printStackTrace();
        }
      }
      LogUtils.logReportingEnded(getApplication());
    }
  }
}
