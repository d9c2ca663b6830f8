package com.obtalia.reloaded.push.c2dm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;

/**
 * GCM counterpart of C2DMReceiver. Subclasses supply the sender ID, the app ID, the package name
 * and the transport choice.
 */
public abstract class GCMIntentService extends GCMBaseIntentService {
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		try {
            Registration registration = PushServerRegistrar.register(context, registrationId, getAppID(), isHttps());
            registration.store(context);
            // The hook runs only after the registration has been stored, so overrides can rely on
            // isEnabled returning true.
            onLocalRegistered(registration);
        } catch (PushException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Empty by default. It is not called when registration with the push server fails.
	 */
	public void onLocalRegistered(Registration registration) {
		
	}
	
	@Override
	protected abstract void onError(Context context, String errorId);

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		try {
            Registration registration = Registration.getStored(context);
            // Same rule as the C2DM variant: the server's stored ID is sent, and local data is
            // removed only when the server call succeeds.
            PushServerRegistrar.unregister(context, registration.getRegistrationID(), isHttps());
            Registration.clearStored(context);
        } catch (PushException e) {
            e.printStackTrace();
        }
	}

	@Override
	protected abstract void onMessage(Context appContext, Intent intent);
	
	public List<RegistrationSetting> getRegistrationSettings(Context context) throws PushException {
        Registration registration = Registration.getStored(context);
        return PushServerRegistrar.getRegistrationSettings(context, registration.getRegistrationID(), isHttps());
    }
	
	public boolean updateRegistrationSettings(Context context, List<RegistrationSetting> settings) throws PushException {
        Registration registration = Registration.getStored(context);
        return PushServerRegistrar.updateRegistrationSettings(context, settings, registration.getRegistrationID(), isHttps());
    }
	
	/**
	 * Enables push notifications - registers the device with GCM.
	 * 
	 * @param context The Context in which the receiver is running.
	 */
	public void enable(Context context) {
		if (!isEnabled(context)) {
			// Must be stored before registering, because GCMReceiver reads it to find the intent
			// service class that will receive the callbacks.
			Registration.setAppPackageName(context, getPackageName());
			GCMRegistrar.checkDevice(context);
		    GCMRegistrar.checkManifest(context);
		    final String regId = GCMRegistrar.getRegistrationId(context);
		    // GCM may already hold an ID while nothing is stored locally. Registering again makes
		    // GCM hand it back, so onRegistered registers it with the push server.
		    if (!TextUtils.isEmpty(regId)) {
		      Log.v("GCMBaseIntentService", "Already registered");
		    }
		    GCMRegistrar.register(context, getSenderID());
		}
	}
	
	/**
	 * Returns GCM's own ID, which differs from the push server ID held in Registration.
	 */
	public static String getRegistrationID(Context context) {
		return GCMRegistrar.getRegistrationId(context);
	}
	
	/**
	 * Disables push notifications - unregisters the device with GCM.
	 * 
	 * @param context The Context in which the receiver is running.
	 */
	public void disable(Context context) {
		if (isEnabled(context)) {
			GCMRegistrar.unregister(context);
		}
	}

	/**
	 * Checks if push notifications are enabled. In other words: is the device registered?
	 * 
	 * @param context The Context in which the receiver is running.
	 * @return {@code true} if the device is enabled (registered) to receive push notifications.
	 */
	public boolean isEnabled(Context context) {
		return Registration.isStored(context);
	}

	@Override
	public abstract String getPackageName();
	
	/**
	 * Defines the GCM Sender ID for your app.
	 * 
	 * @return The GCM Sender ID
	 */
	public abstract String getSenderID();
	
	/**
	 * Defines the push server's Application ID for your app.
	 * 
	 * @return The push server's Application ID
	 */
	public abstract String getAppID();

	/**
	 * Defines whether to communicate with the push server via HTTPS.
	 * 
	 * @return Whether to communicate with the push server via HTTPS.
	 */
	public abstract boolean isHttps();
}
