/*
 * Stand-in for the push notification SDK (a push service that no registry serves here): only the
 * members the app calls. It connects to no service; pushes reach the app as broadcasts.
 */
package com.arellomobile.android.push;

import android.content.Context;

public class PushManager {
    private static PushManager sInstance;

    public static PushManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public void onStartup(Context context) { }

    /** No push service is reached: registration does nothing. */
    public void registerForPushNotifications() { }
}
