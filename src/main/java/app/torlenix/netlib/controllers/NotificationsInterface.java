package app.torlenix.netlib.controllers;

import android.content.Intent;

/**
 * Implemented by the receiving screen. NotificationsController ignores the returned flag.
 */
public interface NotificationsInterface {
	
	/**
	 * Call with the intent that contains information about the notification
	 * @param intent
	 * @return true if the event was handled, false otherwise.
	 */
	public boolean notificationReceived(Intent intent);

}
