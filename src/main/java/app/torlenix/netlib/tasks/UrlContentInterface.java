/*
 * Progress and completion callbacks for fetching a URL's content as text.
 */
package app.torlenix.netlib.tasks;

public interface UrlContentInterface
{
	// progress callback
	public void onUrlContentProgressUpdate(double percent);
	
	// completion callback
	public void onDoneDownloadingUrlContent(String url, String content);
}
