/*
 * Reads device identity and network state from Android system services; each method takes a
 * Context and nothing is kept between calls.
 */
package com.selnenia.bankofbeirut.checkinandwin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceUtils
{
	public static String getDeviceId(Context context) {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imeistring = manager.getDeviceId();
			String imsistring = manager.getSubscriberId();
			// The IMEI is preferred. When it is null or empty the subscriber id is used, and when
			// both are empty the result is "", so null is never returned.
			if (TextUtils.isEmpty(imeistring)) {
				if (TextUtils.isEmpty(imsistring)) {
					imsistring = "";
				}
			} else {
				imsistring = imeistring;
			}
			return imsistring;
	}
	
	public static String getPhoneNumber(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
			
		// A null or empty line number is turned into "", so callers never get null.
		if (TextUtils.isEmpty(manager.getLine1Number())) {
			return "";
		} else {
			return manager.getLine1Number();
		}
	}
	
	public static boolean checkNetworkState(Context context) {
		boolean result = false;

		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Becomes true as soon as any network the manager reports is CONNECTED, whatever its type.
		NetworkInfo netInfo[] = conMgr.getAllNetworkInfo();
		for (NetworkInfo n : netInfo) {
			if (n.getState() == NetworkInfo.State.CONNECTED) {
				result = true;
				break;
			}
		}

		return result;
	}
}
