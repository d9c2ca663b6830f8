/*
 * Sends one crash record to the server as a POST to the URL in the selnenia_bugreport_report
 * string resource, with one form parameter per field. reportBug(Bug) copies the Bug's getters into
 * the long overload, which builds the request and passes it to the inherited load. The overridden
 * handleResponse treats a response whose id is 0 as a rejection and throws DataException with the
 * server's error text. Callers therefore receive network problems as ConnectivityException and
 * rejections as DataException.
 */
package com.obtalia.reloaded.bugreport;

import android.content.Context;
import android.util.Log;

import com.obtalia.reloaded.R;
import com.obtalia.reloaded.networking.HttpDownload;
import com.obtalia.reloaded.networking.HttpServerProxy;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class BugReportServerProxy extends HttpServerProxy<BugReportServerProxy.BugReportServerResponse> {
  
  public static class BugReportServerResponse {    
    /**
     * Zero is the only value handleResponse treats as failure; any other id, including negative
     * ones, is accepted.
     */
    public int id;
    public String error;
  }
  private Context mContext;
  
  public BugReportServerProxy(Context context) {
    this.mContext = context;
  }

  @Override
  protected void handleResponse(BugReportServerResponse data) throws DataException {
    Log.d("BEEGEES", data.id + " " + data.error);
    // Example: a response with id 0 and error "bad app" produces a DataException whose message is
    // "bad app".
    if ( data.id == 0 )
      throw new DataException(data.error);
  }

  @Override
  protected String getDataString(BugReportServerResponse tr) {
    return null;
  }
  
  public void reportBug(int appId,
      int platformId,
      String osVersion,
      String packageName,
      String deviceBrand,
      String deviceModel,
      String deviceInfo,
      String className,
      String threadName,
      String crashMessage,
      String stacktrace,
      String dateCollected,
      String accounts) throws ConnectivityException, DataException {
    String url = mContext.getString(R.string.selnenia_bugreport_report);
    // Request is built fresh per bug; nothing is cached between calls.
    HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(url, HttpDownload.HttpDownloadRequest.METHOD_POST);
    // Integer fields are converted with String.valueOf, while string fields are passed exactly as
    // the Bug returned them.
    request.addPostParam("appId", String.valueOf(appId));
    request.addPostParam("platformId", String.valueOf(platformId));
    request.addPostParam("osVersion", osVersion);
    request.addPostParam("packageName", packageName);
    request.addPostParam("deviceBrand", deviceBrand);
    request.addPostParam("deviceModel", deviceModel);
    request.addPostParam("deviceInfo", deviceInfo);
    request.addPostParam("className", className);
    request.addPostParam("threadName", threadName);
    request.addPostParam("crashMessage", crashMessage);
    request.addPostParam("stacktrace", stacktrace);
    request.addPostParam("dateCollected", dateCollected);
    request.addPostParam("accounts", accounts);
    load(request, Void.class);
  }
  
  public void reportBug(Bug bug) throws ConnectivityException, DataException {
    // Arguments must follow the long overload's parameter order, where dateCollected comes before
    // accounts, unlike the table's column order.
    reportBug(bug.getAppId(),
        bug.getPlatformId(),
        bug.getOsVersion(),
        bug.getPackageName(),
        bug.getDeviceBrand(),
        bug.getDeviceModel(),
        bug.getDeviceInfo(),
        bug.getClassName(),
        bug.getThreadName(),
        bug.getCrashMessage(),
        bug.getStacktrace(),
        bug.getDateCollected(),
        bug.getAccounts());
  }
}
