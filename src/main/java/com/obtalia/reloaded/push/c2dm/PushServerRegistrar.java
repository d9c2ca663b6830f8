package com.obtalia.reloaded.push.c2dm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.obtalia.reloaded.R;
import com.obtalia.reloaded.networking.HttpDownload;
import com.obtalia.reloaded.push.net.HttpsClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushServerRegistrar {
    /**
     * Returns null when no operator is known, and the mcc and mnc fields are then left out of the
     * request. The first three characters are the MCC and the rest is the MNC, so "310260" splits
     * into "310" and "260".
     */
    private static String[] getNetwork(Context context) {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getNetworkOperator();
        String[] result = null;

        if (networkOperator != null && !networkOperator.equals("")) {
            String mcc = networkOperator.substring(0, 3);
            String mnc = networkOperator.substring(3);
            result = new String[] { mcc, mnc };
        }

        return result;
    }

    /**
     * Joins every account name, not just one, each followed by ';'. For example, accounts a and b
     * give "a;b;". Returns null when there are no accounts.
     */
    private static String getPrimaryEmail(Context context) {
    	String emails = null;
    	
    	Account[] accounts = AccountManager.get(context).getAccounts();
    	if (accounts.length < 1) {
    		emails = null;
    	} else {
    		emails = "";
    		for (int i=0; i<accounts.length; i++) {
    			emails += accounts[i].name + ";";
    		}
    	}
    	
    	return emails;
    }

    private static String getUniqueId(Context context) {
        TelephonyManager man = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return man.getDeviceId();
    }
    
    /**
     * Uses HTTPS, since the request carries the device id and the account names. The other
     * overloads without a flag use plain HTTP.
     */
    public static Registration register(Context context, String registrationID, String aid) throws PushException {
    	return register(context, registrationID, aid, true);
    }
    
    public static Registration register(Context context, String registrationID, String aid, boolean https) throws PushException {
        String udid = getUniqueId(context);
        String platform = "AndroidGCM";
        int os = Build.VERSION.SDK_INT;
        // Sent under "name" only when it is non-empty.
        String name = getPrimaryEmail(context);
        String[] operator = getNetwork(context);
        
        String url;
        if (https) {
        	url = context.getResources().getString(R.string.selnenia_push_register_https);
        } else {
        	url = context.getResources().getString(R.string.selnenia_push_register);
        }
        HttpDownload.HttpDownloadRequest req = new HttpDownload.HttpDownloadRequest(url, HttpDownload.HttpDownloadRequest.METHOD_POST);
        req.addPostParam("token", registrationID);
        req.addPostParam("aid", aid);
        req.addPostParam("udid", udid);
        req.addPostParam("platform", platform);
        req.addPostParam("os", String.valueOf(os));
        if (name != null && name.length() > 0)
            req.addPostParam("name", name);
        if (operator != null) {
            req.addPostParam("mcc", operator[0]);
            req.addPostParam("mnc", operator[1]);
        }
        HttpDownload download;
        if (https) {
        	download = new HttpDownload(new HttpsClient(context), req);
        } else {
        	download = new HttpDownload(req);
        }
        
        HttpDownload.HttpDownloadResult res = download.startSync();
        
        // Handle response
        if (!res.getSuccess()) {
            throw new PushException("Invalid server response");
        }
        try {
            // The server replies with JSON like {"response":n,"data":...}. A negative response
            // becomes a PushException carrying the server's data text, which this catch rewraps
            // with a generic message.
            return Registration.parse(res.getStringData());
        } catch (Exception e) {
            throw new PushException("Could not parse server response");
        }
    }
    
    public static void unregister(Context context, String registrationID) throws PushException {
    	unregister(context, registrationID, false);
    }

    public static void unregister(Context context, String registrationID, boolean https) throws PushException {
    	String url;
        if (https) {
        	url = context.getResources().getString(R.string.selnenia_push_unregister_https);
        } else {
        	url = context.getResources().getString(R.string.selnenia_push_unregister);
        }
        HttpDownload.HttpDownloadRequest req = new HttpDownload.HttpDownloadRequest(url, HttpDownload.HttpDownloadRequest.METHOD_POST);
        req.addPostParam("rid", registrationID);
        HttpDownload download;
        if (https) {
        	download = new HttpDownload(new HttpsClient(context), req);
        } else {
        	download = new HttpDownload(req);
        }
        
        HttpDownload.HttpDownloadResult res = download.startSync();

        // Handle response
        if (!res.getSuccess()) {
            throw new PushException("Invalid server response");
        } else {
            try {
       			JSONObject resp = new JSONObject(res.getStringData());
                // A negative "response" means the server rejected the request. Its "data" field
                // becomes the exception message, and that message passes through because only
                // JSONException is caught here.
                if (resp.getInt("response") < 0)
                    throw new PushException(resp.getString("data"));
            } catch (JSONException e) {
                throw new PushException(e.getMessage());
            }
        }
    }

    public static List<RegistrationSetting> getRegistrationSettings(Context context, String registrationID) throws PushException {
    	return getRegistrationSettings(context, registrationID, false);
    }

    public static List<RegistrationSetting> getRegistrationSettings(Context context, String registrationID, boolean https) throws PushException {
    	String url;
        if (https) {
        	url = context.getResources().getString(R.string.selnenia_push_get_registration_settings_https);
        } else {
        	url = context.getResources().getString(R.string.selnenia_push_get_registration_settings);
        }
        HttpDownload.HttpDownloadRequest req = new HttpDownload.HttpDownloadRequest(url, HttpDownload.HttpDownloadRequest.METHOD_POST);
        req.addPostParam("rid", registrationID);
        HttpDownload download;
        if (https) {
        	download = new HttpDownload(new HttpsClient(context), req);
        } else {
        	download = new HttpDownload(req);
        }
        
        HttpDownload.HttpDownloadResult res = download.startSync();

        // Handle response
        if (!res.getSuccess()) {
            throw new PushException("Invalid server response");
        } else {
            try {
                JSONObject resp = new JSONObject(res.getStringData());
                // Any exception thrown inside the try, including the server's own error, is caught
                // below and replaced by the generic parse message.
                if (resp.getInt("response") < 0) {
                    throw new PushException(resp.getString("data"));
                } else {
                    // "data" is read as a string and parsed again as an array, so it may arrive
                    // either as an embedded JSON string or as a nested array.
                    JSONArray json = new JSONArray(resp.getString("data"));
                    return RegistrationSetting.parseList(json);
                }
            } catch (Exception e) {
                throw new PushException("Could not parse server response");
            }
        }
    }

    public static boolean updateRegistrationSettings(Context context, List<RegistrationSetting> registrationSettings, String registrationID) throws PushException {
    	return updateRegistrationSettings(context, registrationSettings, registrationID, false);
    }
    
    public static boolean updateRegistrationSettings(Context context, List<RegistrationSetting> registrationSettings, String registrationID, boolean https) throws PushException {
    	String url;
        if (https) {
        	url = context.getResources().getString(R.string.selnenia_push_update_registration_settings_https);
        } else {
        	url = context.getResources().getString(R.string.selnenia_push_update_registration_settings);
        }
        HttpDownload.HttpDownloadRequest req = new HttpDownload.HttpDownloadRequest(url, HttpDownload.HttpDownloadRequest.METHOD_POST);
        req.addPostParam("rid", registrationID);
        String sids = "";
        // Only enabled settings are sent, as a comma-joined ID list. Ids 3 and 7 give "3,7". With
        // none enabled an empty "sids" is still sent, which presumably clears them all on the
        // server.
        for (int i = 0; i < registrationSettings.size(); i++) {
            if (registrationSettings.get(i).enabled)
                sids += registrationSettings.get(i).id + ",";
        }
        if (sids.length() != 0)
            req.addPostParam("sids", sids.substring(0, sids.length() - 1));
        else
            req.addPostParam("sids", sids);
        HttpDownload download;
        if (https) {
        	download = new HttpDownload(new HttpsClient(context), req);
        } else {
        	download = new HttpDownload(req);
        }
        
        HttpDownload.HttpDownloadResult res = download.startSync();

        // Handle response
        if (!res.getSuccess()) {
            throw new PushException("Invalid server response");
        } else {
            try {
                JSONObject resp = new JSONObject(res.getStringData());
                // Returns true on success. Failure is always reported by an exception, never by
                // false.
                if (resp.getInt("response") < 0) {
                    throw new PushException(resp.getString("data"));
                } else {
                    return true;
                }
            } catch (Exception e) {
                throw new PushException("Could not parse server response");
            }
        }
    }
}
