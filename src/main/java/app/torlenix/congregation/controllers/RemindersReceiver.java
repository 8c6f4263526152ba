/*
 * Turns a reminder broadcast into a status-bar notification that opens MainActivity when tapped,
 * using the app name as title and the alarm_message extra as text.
 */
package app.torlenix.congregation.controllers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import app.torlenix.congregation.MainActivity;
import app.torlenix.congregation.R;

public class RemindersReceiver extends BroadcastReceiver {
	private static final String TAG = "RemindersReceiver";
	private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
    	Bundle extras = intent.getExtras();

    	// alarm_id becomes the notification id, defaulting to 1, so reminders with different ids
    	// show side by side while a repeated id replaces the earlier one.
    	int notify_id = extras.getInt("alarm_id", 1);
    	String message = extras.getString("alarm_message");
    	
    	nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	String title = context.getResources().getString(R.string.app_name);
    	
    	Intent notificationIntent = new Intent(context, MainActivity.class);
    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	// Request code 0 with FLAG_CANCEL_CURRENT replaces any previous pending intent, so every
    	// reminder shares one that opens MainActivity at the top.
    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

    	// build new notification
    	NotificationCompat.Builder notify = new NotificationCompat.Builder(context)
    	.setContentTitle(title)
    	.setContentText(message)
    	.setSmallIcon(R.drawable.ic_launcher)
    	.setWhen(System.currentTimeMillis())
    	.setAutoCancel(true)
    	.setContentIntent(contentIntent);
 
    	// notify the user
    	Log.d(TAG, "Reminders Receiver Notifying... " + message);
        nm.notify(notify_id, notify.getNotification());
    }
}
