package com.obtalia.reloaded.push.c2dm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		// Resolves to "<stored package>.PushController". If setAppPackageName was never called,
		// the stored default gives "com.obtalia.reloaded.push.c2dm.PushController".
		return Registration.getAppPackageName(context) + ".PushController";
	}
	
	/**
	 * Must stay identical to the override above so that both agree on the service class.
	 */
	final static String getDefaultIntentServiceClassName(Context context) {
		return Registration.getAppPackageName(context) + ".PushController";
	}
}
