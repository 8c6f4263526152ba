package app.torlenix.netlib.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import app.torlenix.netlib.models.MediaInterface;
import app.torlenix.netlib.providers.ProviderManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Download File - Asynch task to download one individual file
 *
 */

public class GetFileTask extends AsyncTask<Object, Integer, Boolean>
{
	// debug tag
	private static final String TAG = "GetFileTask";
	
	// context
	private Context mContext = null;
	
	// strings
	private String mUrl = null;
	
	// resource statics
	private Integer mContentLength = -1;

	// listener
	private DownloadInterface mListener = null;
	
	// media interface
	private MediaInterface mInterface;
	
	// constructor
	public GetFileTask (Context ctx, String url, MediaInterface intf, DownloadInterface listener)
	{
		super();
		mContext = ctx;
		mUrl = url;
		mInterface = intf;
		mListener = listener;
	}
	
	@Override
	protected Boolean doInBackground(Object... params)
	{
		Boolean result = true;
		
		// make sure there is a context
		if (mContext == null)
			return false;
		
		// see if item already exists
		boolean insert = false;
		// insert becomes true only when a row for this url holds a file name; the save below then
		// updates that row instead of inserting one.
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(ProviderManager.get().getMediaItemsUri(), new String[] { mInterface.getFileField() },
									mInterface.uniqueField() + "=?", new String[] { mUrl }, null);
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				// check if a file name is stored for this url
				String fname = cursor.getString(0);
				if (!TextUtils.isEmpty(fname))
				{
					insert = true;
					File f = new File (fname);
					// A stored file that still exists on disk ends the task as a success, with no
					// download.
					if (f != null && f.exists())
					{
						cursor.close();
						Log.d(TAG, TAG + ": file exists: " + f.getName() + " for " + mUrl);
						return true;
					}
				}
			}
			cursor.close();
		}

		// get media file
		String mediaFile = getFile(mUrl);
		Log.d(TAG, TAG+": mediaFile = " + mediaFile);
		
		// build content values
		if (mediaFile !=null && !TextUtils.isEmpty(mediaFile))
		{
			// Rows are keyed by the url in uniqueField; the file field holds the absolute cache
			// path.
			ContentValues cv = new ContentValues();
			cv.put(mInterface.uniqueField(), mUrl);
			cv.put(mInterface.getFileField(), mediaFile);
			if (!insert)
				cr.insert(ProviderManager.get().getMediaItemsUri(), cv);
			else
			{
				// update
				cr.update(ProviderManager.get().getMediaItemsUri(), cv, mInterface.uniqueField() + "=?", new String[] { mUrl });
			}
		}
		else
			result = false;
		
		return result;
	}
	
	@Override
	protected void onProgressUpdate(Integer... params)
	{
		// callback for progress
		if (mContentLength > 0) {
			// A known length gives a 0..1 fraction: 4096 of 8192 bytes gives 0.5. Otherwise the
			// raw byte count is passed.
			mListener.onDownloadProgressUpdate((double)params[0] / (double)mContentLength);
		} else if (params.length >0) {
			mListener.onDownloadProgressUpdate(params[0]);
		} else {
			mListener.onDownloadProgressUpdate(0);
		}
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		// download complete
		mListener.onDoneDownloading(mUrl, result);
	}

	private String getFile(String fileUrl)
	{
		// return location of file
		String path = null;

		// An empty or invalid url returns null, which doInBackground reports as failure.
		if (TextUtils.isEmpty(fileUrl)) return path;
		if (!URLUtil.isValidUrl(fileUrl)) return path;
		
		try
		{
			Log.d(TAG, "Fetching media file: " + fileUrl);

			// open url
			URL url = new URL(fileUrl);

			// determine filename for local cache
			String mediaFilename = url.toString().replaceFirst("\\?.*", "").replaceAll("[:/\\\\]", "_");

			// determine data directory for cache
			File cacheDir = mContext.getCacheDir();
			// The app cache dir comes first and external storage is the fallback. If both are
			// null, the download ends.
			if (cacheDir != null) {
				Log.d(TAG, "Cache dir: " + cacheDir.getAbsolutePath());
			} else {
				// if storage not found
				cacheDir = Environment.getExternalStorageDirectory();
				if (cacheDir != null) {
					Log.d(TAG, "Cache dir: " + cacheDir.getAbsolutePath());
				} else {
					Log.e(TAG, "No cache dir!");
					return null;
				}
			}
			
			// set cached filename and path
			File file = new File(cacheDir.getAbsolutePath() + "/" + mediaFilename);
			Log.d(TAG, "Filename: " + cacheDir.getAbsolutePath() + "/" + mediaFilename);
			// path is set before connecting; an IOException after this point deletes what was
			// written and returns null.
			path = file.getAbsolutePath();

			// get filesize
			URLConnection conn = url.openConnection();
			// Content-Length only feeds the progress fraction. Without it, progress reports raw
			// byte counts.
			Map<String, List<String>> respHeaders = conn.getHeaderFields();
			if (respHeaders != null)
			{
				List<String> contentLengths = respHeaders.get("Content-Length");
				if (contentLengths != null && contentLengths.size() > 0)
					mContentLength = Integer.valueOf(contentLengths.get(0));
			}
			
			// bytes processed so far
			Integer processed = 0;

			// begin retrieving file
			Log.d(TAG, "Beginning to write file to: " + file.getAbsolutePath());
			InputStream input = url.openStream();
			OutputStream output = new FileOutputStream(file);
			byte[] bytes = new byte[8192];
			// Each chunk of up to 8192 bytes publishes the running total.
			for (int count=input.read(bytes); count!=-1; count=input.read(bytes))
			{
				output.write(bytes, 0, count);
				processed +=count;
				publishProgress(processed);
			}
			output.close();
			input.close();
			
			// complete -- return path
			Log.d(TAG, "Saved cached media file to: " + file.getAbsolutePath());
			return path;
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// a failed or cut download leaves no file behind and is not recorded
			if (path != null)
				new File(path).delete();
			path = null;
		}
		return path;
	}
}
