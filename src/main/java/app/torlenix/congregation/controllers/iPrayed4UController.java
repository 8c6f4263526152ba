/*
 * Lazily creates one shared controller that holds a NetLibController. sendRequest turns an
 * iPrayedRequest into named string form fields, sends them by POST through that library, and
 * reports the result to the caller's RunScriptInterface.
 */
package app.torlenix.congregation.controllers;

import android.content.Context;

import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.tasks.RunScriptInterface;

import java.util.HashMap;

public class iPrayed4UController {
	
	//Debug
    private static final String TAG = iPrayed4UController.class.getSimpleName();
    
    private Context mContext = null;
    private NetLibController mNetLib;
    private static iPrayed4UController mInstance = null;

    // constructor
    private iPrayed4UController(Context context) {
        mContext = context;
        mNetLib = NetLibController.getInstance(context);
    }

    /**
     * The context from the first call is kept for the life of the instance; the context passed on
     * any later call is ignored.
     */
    public static iPrayed4UController getInstance(Context context) {
        if (mInstance == null) {
        	mInstance = new iPrayed4UController(context);
        }
        return mInstance;
    }

	public void sendRequest(String server, String userAgent, iPrayedRequest formData, RunScriptInterface callback)
	{
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("firstName", formData.firstName);
		values.put("lastName", formData.lastName);
		values.put("request", formData.request);
		values.put("loc", formData.location);
		values.put("pubDate", formData.pubDate);
		// The boolean is sent as the text "Yes" or "No", since every form value in the map is a
		// string.
		values.put("anon", formData.anonymous ? "Yes" : "No");
		values.put("des", formData.description);
		mNetLib.runScript(server, userAgent, NetLibController.RequestType.POST, values, callback);
	}
}
