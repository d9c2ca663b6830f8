package com.obtalia.reloaded.push.c2dm;

import android.content.Context;

import java.util.List;

/**
 * Bridges C2DM callbacks to the push server. The stored Registration is what marks the device as
 * enabled, so every path that changes the C2DM state also writes or clears it.
 */
public abstract class C2DMReceiver extends C2DMBaseReceiver {
    /**
     * Called when the device's registration ID changes.
     * 
     * @param context The Context in which the receiver is running.
     * @param registrationId The new registration ID for this device.
     */
    @Override
    public void onRegistered(Context context, String registrationId) {
        // If the push server call fails, nothing is stored and isEnabled stays false, even though
        // C2DM itself holds a registration ID.
        try {
            Registration registration = PushServerRegistrar.register(context, registrationId, getAppID(), isHttps());
            registration.store(context);
        } catch (PushException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the device unregisters from C2DM.
     * 
     * @param context The Context in which the receiver is running.
     */
    @Override
    public void onUnregistered(Context context) {
        try {
            Registration registration = Registration.getStored(context);
            // The ID sent for removal is the server's stored Registration ID, not the raw C2DM ID.
            // If no registration is stored, getStored throws and the server is never contacted.
            PushServerRegistrar.unregister(context, registration.getRegistrationID(), isHttps());
            // Local data is cleared only after the server accepts the unregister. On failure the
            // device still counts as enabled.
            Registration.clearStored(context);
        } catch (PushException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieves the registration settings of the current registration.
     * 
     * @param context The Context in which the receiver is running.
     * @return The current registration's list of registration settings.
     * @throws PushException If no registration is stored on the device.
     */
    public List<RegistrationSetting> getRegistrationSettings(Context context) throws PushException {
        // Throws PushException when nothing is stored, so callers must handle the unregistered
        // case.
        Registration registration = Registration.getStored(context);
        return PushServerRegistrar.getRegistrationSettings(context, registration.getRegistrationID(), isHttps());
    }

    /**
     * Set/reset the registration settings of the current registration. Accepts a list of RegistrationSettings and sets them all at once.
     * 
     * @param context The Context in which the receiver is running.
     * @param settings A list of registration settings to update.
     * @return True if successfully updated the server with the new settings.
     * @throws PushException If no registration is stored on the device.
     */
    public boolean updateRegistrationSettings(Context context, List<RegistrationSetting> settings) throws PushException {
        Registration registration = Registration.getStored(context);
        return PushServerRegistrar.updateRegistrationSettings(context, settings, registration.getRegistrationID(), isHttps());
    }

    /**
     * Enables push notifications - registers the device with C2DM.
     * 
     * @param context The Context in which the receiver is running.
     */
    public void enable(Context context) {
        // The guard uses the locally stored registration, not C2DM state, so a device registered
        // with C2DM but not with the push server will register again.
        if (!isEnabled(context)) {
        	C2DMessaging.register(context, getSenderID());
        }
    }

    /**
     * Disables push notifications - unregisters the device with C2DM.
     * 
     * @param context The Context in which the receiver is running.
     */
    public void disable(Context context) {
        // With no stored registration, C2DM is never told to unregister.
        if (isEnabled(context)) {
        	C2DMessaging.unregister(context);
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
}
