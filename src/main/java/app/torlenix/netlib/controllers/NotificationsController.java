/*
 * Connects an Activity to the push-notification library. The constructor builds two receivers: one
 * for registration broadcasts, and one for incoming push messages that forwards each message
 * intent to the supplied NotificationsInterface. start() initializes the push manager, requests
 * registration and inspects the Activity's current intent. registerReceivers() and
 * unregisterReceivers() attach and detach both receivers on the Activity. checkMessage logs the
 * event type and strips the event extra from the Activity's intent so it is not handled again.
 */
package app.torlenix.netlib.controllers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsController {

    private static final String TAG = NotificationsController.class.getSimpleName();
    private Activity mActivity;
    private NotificationsInterface mInterface;
    private RegisterBroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver mReceiver;
    
    public NotificationsController(Activity activity, NotificationsInterface intf) {
        mActivity = activity;
        initReceivers(intf);
    }
    
    /**
     * Stores the listener before the receivers are created; the push receiver reaches it through
     * the outer instance when a message arrives.
     */
    private void initReceivers(NotificationsInterface intf) {
        
        mInterface = intf;
        
        //Registration receiver
        mBroadcastReceiver = new RegisterBroadcastReceiver() {
            @Override
            protected void onRegisterActionReceive(Context context, Intent intent) {
                // Registration results arrive as extras on this intent and go through the same
                // handling as launch intents.
                checkMessage(intent);
            }
        };
        
        //Push message receiver
        mReceiver = new BasePushMessageReceiver() {
            @Override
            protected void onMessageReceive(Intent intent) {
                showMessage("push message is " + intent.getExtras().getString("pw_data_json_string"));
                // The listener gets the raw intent; its boolean result is ignored here.
                NotificationsController.this.mInterface.notificationReceived(intent);
            };
        };
        
    }
    
    public void start(String appId, String senderId) {
        PushManager pushManager = PushManager.getInstance(mActivity);
        // Without a manager nothing is registered and the current intent is left unchecked.
        if(pushManager == null) {
            Log.d(TAG, "Could not start push manager.");
            return;
        }
        
        try {
            pushManager.onStartup(mActivity);
        } catch (Exception e) {
            //push notifications are not available or AndroidManifest.xml is not configured properly
            Log.d(TAG, "Notifications not available or manifest configured wrong.");
        }
        
        pushManager.registerForPushNotifications();
        // The launch intent may already carry one of the event extras tested in checkMessage.
        checkMessage(mActivity.getIntent());
    }
    
    public void onNewIntent(Intent intent) {
        //non-lifecycle event, update the intent
        mActivity.setIntent(intent);
        // The Activity's intent is replaced first because resetIntentValues strips extras from
        // getIntent(), so the cleanup now applies to this new intent.
        checkMessage(intent);
    }
    
    public void registerReceivers() {
        //Registration of the receivers
        IntentFilter intentFilter = new IntentFilter(mActivity.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
        // Both actions are prefixed with the package name, e.g.
        // com.example.app.action.PUSH_MESSAGE_RECEIVE for a package com.example.app.
        mActivity.registerReceiver(mReceiver, intentFilter);
        mActivity.registerReceiver(mBroadcastReceiver, new IntentFilter(mActivity.getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
    }
    
    public void unregisterReceivers() {
        //Unregister receivers on activity pause
        try {
            // unregisterReceiver throws if the receiver is not registered, so each call is guarded
            // separately and a failure on the first still lets the second run.
            mActivity.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            //pass. Ok.
        }
        
        try {
            mActivity.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            //pass through
        }
    }
    
    private void checkMessage(Intent intent) {
        // A null intent is ignored. The event extras are tested in a fixed order, and only the
        // first match is acted on.
        if (null != intent) {
            if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
                showMessage("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
            } else if (intent.hasExtra("REGISTER_EVENT")) {
                Log.d(TAG, "PushWoosh register");
            } else if (intent.hasExtra("UNREGISTER_EVENT")) {
                Log.d(TAG, "PushWoosh unregister");
            } else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
                Log.d(TAG, "PushWoosh register error");
            } else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
                Log.d(TAG, "PushWoosh unregister error");
            }
            // Runs even when no event extra matched, and it works on the Activity's intent, not
            // the one passed in.
            resetIntentValues();
        }
    }
    
    /**
     * Will check main Activity intent and if it contains any PushWoosh data, will clear it
     */   
    private void resetIntentValues() {
        Intent mainAppIntent = mActivity.getIntent();
        
        // Removes at most one extra per call: the first one present, in the same order that
        // checkMessage uses.
        if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
            mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
        }
        
        mActivity.setIntent(mainAppIntent);
    }
    
    /**
     * Call when message is received to display the message text.
     * @param message
     */
    private void showMessage(String message) {
    }
    
    /**
     * Wraps a received alert object
     */
    public class Parser {
    	private String jsonString;
    	private JSONObject mObject;
    	private Intent mIntent;
    	
    	/**
    	 * A missing extra, an empty string or invalid JSON leaves mObject null, which makes every
    	 * getter return null.
    	 */
    	public Parser(Intent i) {
    		mIntent = i;
    		
        	jsonString = null;
        	mObject = null;
        	if(mIntent != null && mIntent.getExtras() != null) {
        		jsonString = mIntent.getExtras().getString("pw_data_json_string");
        	}
        	
        	if(!TextUtils.isEmpty(jsonString)) {
        		try {
        			mObject = new JSONObject(jsonString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
    	}
    	
    	public String getTitle() {
    		return getString("header");
    	}
    	
    	public String getMessage() {
    		// The message text is read from the payload key title, while the title comes from
    		// header.
    		return getString("title");
    	}
    	
    	public String getSound() {
    		return getString("s");
    	}
    	
    	public String getLink() {
    		return getString("l");
    	}
    	
    	private String getString(String key) {
    		String s = null;
    		if(mObject != null) {
    			try {
					// JSONObject.getString throws when the key is absent; the exception is caught
					// and null is returned.
					s = mObject.getString(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    		return s;
    	}
    }
}
