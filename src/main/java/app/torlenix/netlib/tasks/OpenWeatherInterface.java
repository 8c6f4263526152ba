/*
 * Callback that receives the weather result and whether fetching and parsing succeeded.
 */
package app.torlenix.netlib.tasks;

import app.torlenix.netlib.models.OpenWeatherData;

/**
 * Callback for OpenWeatherTask results
 *
 */

public interface OpenWeatherInterface {
	public void onWeatherReceived(OpenWeatherData weather, Boolean status);
}
