/*
 * Runs one XML-RPC call off the main thread and reports back on it. doInBackground checks the
 * context and URL and can take a user agent from the first execute argument. sendXmlRpcRequest
 * then POSTs a methodCall body built from the interface's method name and preformatted parameter
 * strings, and parses whichever stream fits the status code. The background thread writes the
 * status code and parsed response into fields that onPostExecute passes, with the task name, to
 * the listener.
 */
package app.torlenix.netlib.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import app.torlenix.netlib.models.XmlRpcInterface;
import app.torlenix.netlib.models.XmlRpcResponseObject;
import app.torlenix.netlib.models.XmlRpcResponseParser;
import app.torlenix.netlib.providers.ProviderManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Sends an XML-RPC method call to the URL of the given interface and reports the
 * status code and parsed response to the listener.
 */
public class XmlRpcTask extends AsyncTask<Object, Integer, Boolean> {

	private static final String TAG = "XmlRpcTask";

	private Context mContext = null;
	private String mName = null;
	private XmlRpcInterface mInterface = null;
	private String mUserAgent = "Android";
	private XmlRpcResultInterface mListener = null;
	
	/**
	 * Stays -1 when no response code was read, for example with an empty URL or a connection
	 * failure before the status line.
	 */
	private int mStatusCode = -1;
	/**
	 * Null when no stream was read or parsing failed, so a listener can get a null response
	 * together with a real status code.
	 */
	private XmlRpcResponseObject mResponseObject = null;
	

	public XmlRpcTask(Context ctx, String name, XmlRpcInterface intf, XmlRpcResultInterface listener){
		mContext = ctx;
		mName = name;
		mInterface = intf;
		mListener = listener;
	}
	    
	@Override
	protected Boolean doInBackground(Object... params) {

		// With no context or an empty URL this returns false without any network use, and
		// onPostExecute still calls the listener with status -1.
		Boolean ret = false;

		if (mContext == null) {
			ret = false;
		} else if (!TextUtils.isEmpty(mInterface.getUrl())) {

			Log.d(TAG, "XmlRpc URL: " + mInterface.getUrl());

			if (params.length > 0) 
				mUserAgent = (String)params[0];
			
			ret = sendXmlRpcRequest();
		}

		return ret;
	}

	protected void onProgressUpdate(Integer... item) {
	}

	/**
	 * Only the status code and response reach the listener; the boolean result is dropped.
	 */
	protected void onPostExecute(Boolean result) {
		//Signal the update was complete

		mListener.onRpcDone(mName, mStatusCode, mResponseObject);
	}//end onPostExecute()

	private void clearItems() {
		ContentResolver cr = mContext.getContentResolver();
        cr.delete(ProviderManager.get().getItemsUri(), null, null);
	}

	/*
	 *  Support methods for sending the request and parsing the response.
	 */

	private boolean sendXmlRpcRequest() {


		boolean ret = true;
		String sysAgent = null;

		//sanity check
		if(TextUtils.isEmpty(mInterface.getUrl())) {
			Log.d(TAG, "Empty XmlRpc url");
			return false;
		} else {
			//Force a valid user agent
			sysAgent = System.getProperty("http.agent");
			if (!TextUtils.isEmpty(mUserAgent))
				System.setProperty("http.agent", mUserAgent);

			try {

				String fullPath = mInterface.getUrl();
				Log.d(TAG, "(XmlRpc) Trying: " + fullPath);

				//Set up the connection
				URL url = new URL(fullPath);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setDoInput(true);

				conn.addRequestProperty("User-Agent", mUserAgent);
				conn.addRequestProperty("Content-type", "text/xml");

				// handle basic auth if present
				Pair<String, String> basicAuthCreds = mInterface.getBasicCreds();
				// The header carries base64 of "username:password"; NO_WRAP keeps it on one line,
				// since a line break would split the header.
				if (basicAuthCreds != null) {
					String username = basicAuthCreds.first;
					String password = basicAuthCreds.second;
					String authString = username + ":" + password;
					String encoded = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
					conn.addRequestProperty("Authorization", "Basic " + encoded);
				}
				
				String content = buildRequest();
				// The length counts the UTF-8 bytes that the writer sends, not the characters.
				conn.addRequestProperty("Content-Length", Integer.toString(content.getBytes("UTF-8").length));
				Log.d(TAG, "Content: " + content.length());
				
				// Get buf writer and get ready to write
				OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
				writer.write(content);
				writer.flush();

				InputStream responseStream = null;

				try {
					mStatusCode = conn.getResponseCode();
				} catch (IOException e) {
					mStatusCode = conn.getResponseCode();
				}

				Log.d(TAG, "(XmlRpc) Response Status = " + mStatusCode);

				// Auth failures and 404 put their body on the error stream. For other codes the
				// input stream is used, which HttpURLConnection throws on for codes of 400 and
				// above, so for example a 500 ends in the catch with the status kept and no
				// response.
				if (mStatusCode == 401 || mStatusCode == 403) {
					responseStream = conn.getErrorStream();
				} else if (mStatusCode == 404) {
					responseStream = conn.getErrorStream();
				} else {
					responseStream = conn.getInputStream();
				}

				if (responseStream != null) {
					BufferedReader responseReader = new BufferedReader(new InputStreamReader(responseStream));
					mResponseObject = parseXmlRpc(responseReader);
					responseStream.close();
				}

				writer.close();

			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "(XmlRpc) Problem retrieving item data: " + e.toString());
				ret = false;
			}

			System.setProperty("http.agent", sysAgent);	
		}

		return ret;
	}
	
	
	/**
	 * Parameters are appended verbatim, so each string must already be a complete param element.
	 * Nothing is escaped here. With no params the body is the method name wrapped in methodCall,
	 * methodName and an empty params element.
	 */
	private String buildRequest() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("<?xml version=\"1.0\"?>");
		sb.append("<methodCall>");
		
		sb.append("<methodName>");
		sb.append(mInterface.getMethodCall());
		sb.append("</methodName>");
		
		sb.append("<params>");
				
		Iterator<String> it = mInterface.getParams().iterator();
		while (it.hasNext())
			sb.append(it.next());	
		
		sb.append("</params>");		
		
		sb.append("</methodCall>");
		
		return sb.toString();
	}

	/**
	 * Logs and returns null on malformed XML or a read error instead of throwing.
	 */
	private XmlRpcResponseObject parseXmlRpc(Reader reader)
	{
		XmlRpcResponseObject ret = null;

		try {
			XmlRpcResponseParser parser = new XmlRpcResponseParser();
			ret = parser.parse(reader);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.d(TAG, "No items object with items array.");
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "Problem reading item data from XML RPC response.");
		}

		return ret;
	}

}
