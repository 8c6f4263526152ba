/*
 * Turns a reminder broadcast into a status-bar notification: it reads the id, sender, message and
 * request code from the extras and posts a notification with the icon set in UtilsController.
 */
package app.torlenix.utils.controllers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class RemindersReceiver extends BroadcastReceiver {
	private static final String TAG = "MCLLC-RemindersReceiver";
	private NotificationManager nm;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// getExtras() is null for an intent with no extras; missing keys fall back to id 1 and
		// request code 0.
		int notifId = bundle.getInt("alarm_id", 1);
		String from = bundle.getString("alarm_from");
		String message = bundle.getString("alarm_message");
		int requestCode = bundle.getInt("alarm_request_code", 0);
		
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
		// Wraps an empty Intent, so the notification names no component to open.
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, new Intent(), 0);
		Notification notif = new Notification(UtilsController.getReminderIcon(), message, System.currentTimeMillis());
		notif.setLatestEventInfo(context, from, message, contentIntent);
		Log.d(TAG, "Reminders Receiver Notifying... " + message);
		// Posting under an id already shown replaces that notification.
		nm.notify(notifId, notif);
	}

}
