package app.torlenix.netlib.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Generic Get URL contents - AsyncTask for Downloading Generic HTTP Files
 *
 */

public class GetUrlContentTask extends AsyncTask<Object, Integer, Boolean>
{
	// debug tag
	private static final String TAG = "GetUrlContentTask";
	
	// context
	private Context mContext = null;
	
	// strings
	private String mUrl = null;
	/**
	 * Starts empty. onPostExecute passes it as is, so a failed fetch delivers an empty string.
	 */
	private String mContent = "";
	
	// content length
	private Integer mContentLength = -1;
	
	// user agent
	private String mUserAgent = "Android";

	// listener
	private UrlContentInterface mListener = null;
	
	// constructor
	public GetUrlContentTask(Context ctx, String url, UrlContentInterface listener)
	{
		super();
		mContext = ctx;
		mUrl = url;
		mListener = listener;
	}
	
	@Override
	protected Boolean doInBackground(Object... params)
	{
		Boolean result = true;
		
		if (mContext == null)
			return false;
		
		// get user-agent
		if (params.length > 0) {
			// An optional first execute argument replaces the default user agent; it must be a
			// String.
			mUserAgent = (String)params[0];
		}
		
		mContent = getUrlContent(mUrl);
		// Failure means an empty body, so a successful but empty response also reports false.
		result = !TextUtils.isEmpty(mContent);

		return result;
	}
	
	@Override
	protected void onProgressUpdate(Integer... params)
	{
		// update progress
		if (mContentLength > 0) {
			mListener.onUrlContentProgressUpdate((double)params[0] / (double)mContentLength);
		} else if (params.length >0) {
			mListener.onUrlContentProgressUpdate(params[0]);
		} else {
			mListener.onUrlContentProgressUpdate(0);
		}
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		// download complete
		mListener.onDoneDownloadingUrlContent(mUrl, mContent);
	}

	private String getUrlContent(String contentUrl)
	{
		// content
		StringBuilder content = new StringBuilder();
		
		// cache current useragent and change to specified
		String sysAgent = System.getProperty("http.agent");
		// http.agent is a JVM-wide property. It is set for this fetch and put back at the end,
		// also after a caught exception.
		if (!TextUtils.isEmpty(mUserAgent))
			System.setProperty("http.agent", mUserAgent);
		
		try {
			Log.d(TAG, "Fetching content: " + contentUrl);

			// open url
			URL url = new URL(contentUrl);
			
			// check url connection
			URLConnection conn = url.openConnection();
			
			// get filesize
			Map<String, List<String>> respHeaders = conn.getHeaderFields();
			if (respHeaders != null)
			{
				List<String> contentLengths = respHeaders.get("Content-Length");
				if (contentLengths != null && contentLengths.size() > 0)
					mContentLength = Integer.valueOf(contentLengths.get(0));
			}
			
			InputStream is = url.openStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			// readLine drops line breaks, so each line is given one back: "a\nb" stays
			// "a\nb\n".
			for (String line = reader.readLine(); line != null; line = reader.readLine())
	            content.append(line).append('\n');
	        is.close();
	        
			// complete
			Log.d(TAG, "Received content: " + content.length() + " characters");
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
			content.setLength(0);
		} catch (IOException e) {
			e.printStackTrace();
			content.setLength(0);
		}
		
		// reset system useragent
		System.setProperty("http.agent", sysAgent);
		
		// After a caught error nothing is returned, not the part read so far, so the fetch fails.
		return content.toString();
	}
}
