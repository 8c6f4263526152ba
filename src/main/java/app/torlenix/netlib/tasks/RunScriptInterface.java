package app.torlenix.netlib.tasks;

/**
 * Html Script task 
 * 
 */

public interface RunScriptInterface {
	/**
	 * response is the response body, which is empty if none was read.
	 */
	public void onScriptDone(String url, String response);
}
