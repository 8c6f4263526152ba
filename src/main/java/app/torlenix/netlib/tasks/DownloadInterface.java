package app.torlenix.netlib.tasks;

/**
 * Callbacks for GetFileTask; AsyncTask calls them on the UI thread, from onProgressUpdate and
 * onPostExecute.
 */
public interface DownloadInterface
{
	// progress callback
	public void onDownloadProgressUpdate(double percent);
	
	// completion callback
	public void onDoneDownloading(String url, Boolean status);
	
	// feed item callback
	public void onDoneDownloadingFeed(String feed, Boolean status, int count);
}
