/*
 * Extracts notification fields from the JSON carried in an intent's pw_data_json_string extra. The
 * constructor parses the JSON once. Each getter looks up a short key and returns null when the
 * intent, the extra or the key is missing, or when the JSON does not parse.
 */
package app.torlenix.netlib.controllers;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a received alert object
 */
public class NotificationsParser {
	private String jsonString;
	private JSONObject mObject;
	private Intent mIntent;
	
	public NotificationsParser(Intent i) {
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
	
	/**
	 * The message text comes from key title, while getTitle reads header.
	 */
	public String getMessage() {
		return getString("title");
	}
	
	public String getSound() {
		return getString("s");
	}
	
	public String getLink() {
		return getString("l");
	}
	
	public String getIcon() {
		return getString("ci");
	}
	
	/**
	 * Exceptions from a missing key are printed and swallowed, so callers must handle a null
	 * result.
	 */
	private String getString(String key) {
		String s = null;
		if(mObject != null) {
			try {
				s = mObject.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return s;
	}
}
