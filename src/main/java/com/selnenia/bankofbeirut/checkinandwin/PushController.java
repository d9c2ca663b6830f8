/*
 * Receives push messages through the GCMIntentService base class and turns each one into a status
 * bar notification. The overridden getters give the base class its sender, app and package
 * settings. Tapping the notification opens PopupActivity with the message's own extras.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.obtalia.reloaded.push.c2dm.GCMIntentService;

public class PushController extends GCMIntentService {


	@Override
	public void onError(Context context, String errorId) {}

	@Override
	public String getSenderID() {return "YOUR_GCM_SENDER_ID";}

	@Override
	public String getAppID() {return "YOUR_APP_ID";}
	
	@Override
	public String getPackageName() {return "com.selnenia.bankofbeirut.checkinandwin";}
	

	@Override
	public boolean isHttps() {return false;}
	

	@Override
	protected void onMessage(Context context, Intent intent) {
				
		// A message missing any of the three extras is dropped without a notification.
		if (intent.hasExtra("Title") && intent.hasExtra("Body") && intent.hasExtra("Image")) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The current time doubles as notification id and request code
			int notificationId = (int)System.currentTimeMillis();	
			CharSequence contentTitle = intent.getStringExtra("Title");
			CharSequence contentText = intent.getStringExtra("Body");
			
			// The incoming intent is retargeted rather than copied, so its Title, Body and Image
			// extras reach PopupActivity unchanged.
			intent.setClass(PushController.this, PopupActivity.class);
			
			// The cast keeps only the low 32 bits of the time. Because each message gets its own
			// request code, FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
			// pending notification.
			PendingIntent contentIntent = PendingIntent.getActivity(PushController.this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			
		
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setContentTitle(contentTitle);
			mBuilder.setContentText(contentText);
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setContentIntent(contentIntent);		
			mBuilder.setTicker(contentText);

			Notification notification = mBuilder.build();
			// Default sound and lights are added, then a green LED that blinks 300 ms on and 1000
			// ms off. Auto-cancel removes the notification once it is tapped.
			notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
			notification.ledARGB = Color.GREEN;
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			
			

			// Each message uses a distinct id, so it adds a notification instead of replacing the
			// previous one.
			mNotificationManager.notify(notificationId, notification);
		}
	}
	

	
}
