/*
 * Callback that delivers world weather data together with a success flag.
 */
package app.torlenix.netlib.tasks;

import app.torlenix.netlib.models.WorldWeatherData;

/**
 * World Weather Interface
 *
 */

public interface WorldWeatherInterface {
	public void onWeatherReceived(WorldWeatherData weather, Boolean status);
}
