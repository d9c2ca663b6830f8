/*
 * Builds the C2DM register and unregister intents and starts them as services. Each intent carries
 * a pending broadcast that identifies this app to the service.
 */
package com.obtalia.reloaded.push.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Sends the register and unregister requests to the C2DM service on the device. The service
 * answers with a com.google.android.c2dm.intent.REGISTRATION broadcast that C2DMBaseReceiver
 * handles.
 */
public class C2DMessaging {
    public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
    public static final String REQUEST_UNREGISTRATION_INTENT = "com.google.android.c2dm.intent.UNREGISTER";
    public static final String GSF_PACKAGE = "com.google.android.gsf";
    static final String EXTRA_SENDER = "sender";
    static final String EXTRA_APPLICATION_PENDING_INTENT = "app";

    public static void register(Context context, String senderId) {
        Intent registrationIntent = new Intent(REQUEST_REGISTRATION_INTENT);
        // setPackage limits the intent to the Google services framework package, so no other app's
        // service can take the request.
        registrationIntent.setPackage(GSF_PACKAGE);
        // The C2DM service reads this pending intent to learn which app is asking. Request code 0
        // and flags 0 reuse any matching pending intent.
        registrationIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT,
                PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        // The sender id names the account allowed to send messages to this registration.
        registrationIntent.putExtra(EXTRA_SENDER, senderId);
        context.startService(registrationIntent);
    }

    public static void unregister(Context context) {
        Intent unregIntent = new Intent(REQUEST_UNREGISTRATION_INTENT);
        unregIntent.setPackage(GSF_PACKAGE);
        unregIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT,
                PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        // No sender extra is needed, because the app's pending intent alone identifies what to
        // unregister.
        context.startService(unregIntent);
    }
}
