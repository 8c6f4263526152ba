/*
 * Sends form-encoded parameters as a POST to a URL on a background thread and gives the response
 * body to a RunScriptInterface listener on the main thread. doInBackground can take a user agent
 * as its first argument. runScript then sets the process-wide http.agent property, writes the body
 * built by buildRequest, and reads the status code. It picks the error stream or the normal stream
 * to read from, and finally puts the old agent back. The response text is kept in mResponse, which
 * stays empty unless a body was read.
 */
package app.torlenix.netlib.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.torlenix.netlib.controllers.NetLibController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

public class RunScriptTask extends AsyncTask<Object, Integer, Boolean>
{
	// debug tag
	private static final String TAG = RunScriptTask.class.getSimpleName();
	
	// context
	private Context mContext = null;
	
	// strings
	private String mUrl = null;
	
	// request parameters
	private HashMap<String, String> mParams = null;
	
	// user agent
	private String mUserAgent = "Android";
	
	// listener
	private RunScriptInterface mListener = null;
	
	// response
	private String mResponse = "";
	
	// status code
	private int mStatusCode = -1;
	
	// constructor
	public RunScriptTask(Context ctx, String url, NetLibController.RequestType type, HashMap<String, String> params,
			RunScriptInterface listener)
	{
		super();
		mContext = ctx;
		mUrl = url;
		mParams = params;
		mListener = listener;
	}
	
	@Override
	protected Boolean doInBackground(Object... params)
	{
		// Without a context nothing is sent, and the listener still receives an empty response.
		if (mContext == null)
			return false;
		
		// get user-agent
		if (params.length > 0) {
			// The first argument must be a String; it replaces the default "Android" agent.
			mUserAgent = (String)params[0];
		}
		
		return runScript();
	}
	
	@Override
	protected void onProgressUpdate(Integer... params)
	{ }

	@Override
	protected void onPostExecute(Boolean result)
	{
		// script completed
		mListener.onScriptDone(mUrl, mResponse);
	}

	private boolean runScript()
	{
		boolean result = true;
		
		String sysAgent = System.getProperty("http.agent");
		// The http.agent property is shared by the whole process, so concurrent connections see
		// this agent until it is set back below.
		if (!TextUtils.isEmpty(mUserAgent))
			System.setProperty("http.agent", mUserAgent);
		
		try {
			Log.d(TAG, "(RunScript) Trying: " + mUrl);

			// open url
			URL url = new URL(mUrl);
			
			// check url connection
			HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
			urlc.setRequestMethod("POST");
			urlc.setDoOutput(true);
			urlc.setDoInput(true);

            // add user agent and content type headers
            urlc.addRequestProperty("User-Agent", mUserAgent);
			urlc.addRequestProperty("Content-type", "application/x-www-form-urlencoded");

            // add post data
			String content = buildRequest();
            // The URL-encoded body is plain ASCII, so its character count equals its byte count:
            // "a=1&" gives 4.
            urlc.addRequestProperty("Content-Length", Integer.toString(content.length()));
			Log.d(TAG, "Content: " + content.length() + " -> " + content);

            // send post data
            OutputStreamWriter stream = new OutputStreamWriter(urlc.getOutputStream());
            stream.write(content);
            stream.flush();

            InputStream respStream = null;

            // The response code is tried twice. A second IOException goes to the outer catch, and
            // the result becomes false.
            try {
                // get status code
                mStatusCode = urlc.getResponseCode();
            } catch (IOException ioEx) {
                // retry
                mStatusCode = urlc.getResponseCode();
            }

            Log.d(TAG, "(RunScript) Response Status = " + mStatusCode);

            // get stream
            if (mStatusCode == 401 || mStatusCode == 403) {
                // For 401, 403 and 404 the body comes from the error stream. That stream can be
                // null when the server sent no body, which is why respStream is checked.
                respStream = urlc.getErrorStream();
            } else if (mStatusCode == 404) {
                respStream = urlc.getErrorStream();
            } else {
                // getInputStream throws for other error statuses such as 500, so those end in the
                // catch with an empty response.
                respStream = urlc.getInputStream();
            }
            if (respStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(respStream));
                StringBuilder res = new StringBuilder();

                // append result
                String line = "";
                while ((line=reader.readLine()) != null) {
                    // Lines are joined without separators, so "a\nb" becomes "ab".
                    res.append(line);
                }
                mResponse = res.toString();
                respStream.close();
            }
            stream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(TAG, "(RunScript) Problem retrieving item data: " + ex.toString());
			result = false;
		}

		// reset system useragent
		System.setProperty("http.agent", sysAgent);

		return result;
	}
	
	/**
	 * Keys and values are form-encoded (UTF-8) and joined in HashMap order, with a trailing '&':
	 * {a=1} gives "a=1&".
	 */
	private String buildRequest() throws UnsupportedEncodingException
	{
		StringBuilder res = new StringBuilder();
		
		// An empty map gives an empty body, sent with Content-Length 0.
		Set<String> keys = mParams.keySet();
		for (String key : keys)
		{
			String value = mParams.get(key);
			res.append(URLEncoder.encode(key, "UTF-8"));
			res.append("=");
			res.append(URLEncoder.encode(value, "UTF-8"));
			res.append("&");
		}
		
		return res.toString();
	}
}
