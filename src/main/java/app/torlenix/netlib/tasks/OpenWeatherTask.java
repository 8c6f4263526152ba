/*
 * Fetches current weather for a latitude and longitude from the OpenWeatherMap endpoint on a
 * background thread, turns the JSON reply into an OpenWeatherData, and hands it to a listener on
 * the main thread. The constructor builds the query URL once. doInBackground runs getItems, which
 * sets the process-wide http.agent property, reads the response through parseWeatherData, copies
 * the needed fields, and then puts the old agent back. onPostExecute passes mWeatherData and the
 * success flag to the listener.
 */
package app.torlenix.netlib.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import app.torlenix.netlib.models.OpenWeatherData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeatherTask
 *
 */

public class OpenWeatherTask extends AsyncTask<Object, Integer, Boolean>
{
	// debug tag
	private static final String TAG = "WeatherTask";
	private static final String weatherUrl = "http://api.openweathermap.org/data/2.5/weather";
	
	// strings
	private String mUrl = null;
	
	// user agent
	private String mUserAgent = "Android";

	// weather data
	public OpenWeatherData mWeatherData = null;
	
	// listener
	private OpenWeatherInterface mListener = null;
	
	// constructor
	public OpenWeatherTask(Pair<Double, Double> loc, String userAgent, OpenWeatherInterface listener) {
		super();
		
		// user-agent
		mUserAgent = userAgent;
		
		// build url
		StringBuilder urlBuilder  = new StringBuilder(weatherUrl);
		// Doubles are appended in their string form, so lat 51.5 and lon -0.12 give
		// "?lat=51.5&lon=-0.12".
		urlBuilder.append("?lat=").append(loc.first);
		urlBuilder.append("&lon=").append(loc.second);

		mUrl = urlBuilder.toString();
		mListener = listener;
	}
	
	@Override
	protected Boolean doInBackground(Object... params)
	{
		// The flag from getItems becomes the status that onPostExecute reports.
		return getItems();
	}
	
	@Override
	protected void onProgressUpdate(Integer... params)
	{ }

	/**
	 * mWeatherData is null if the fetch failed before the fields were read. It may be only partly
	 * filled if a later required field was missing.
	 */
	@Override
	protected void onPostExecute(Boolean result)
	{
		// weather update complete
		mListener.onWeatherReceived(mWeatherData, result);
	}

	private boolean getItems()
	{
		boolean result = true;
		
		// make sure there is a weather data url
		if (TextUtils.isEmpty(mUrl)) {
			Log.d(TAG, "No weather data url specified.");
			return false;
		}
		
		// cache current useragent and change to specified
		String sysAgent = System.getProperty("http.agent");
		// http.agent is shared by the whole process, so other connections opened meanwhile also
		// use this agent. It is set back after the try block, even when an exception was caught.
		if (!TextUtils.isEmpty(mUserAgent))
			System.setProperty("http.agent", mUserAgent);
		
		try {
			Log.d(TAG, "(WEATHER) Trying: " + mUrl);

			// open url
			URL url = new URL(mUrl);
			
			// check url connection
			HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
			urlc.addRequestProperty("User-Agent", mUserAgent);
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
			
			// parseWeatherData returns null on a read or JSON error. The getJSONObject call on the
			// next line then throws, and the catch below turns that into false.
			JSONObject json = parseWeatherData(reader);
			JSONObject sys = json.getJSONObject("sys");
			JSONArray weather = json.getJSONArray("weather");
			JSONObject main = json.getJSONObject("main");
			JSONObject wind = json.getJSONObject("wind");
			JSONObject clouds = json.getJSONObject("clouds");
			Long lastUpdated = json.getLong("dt");
			
			// set weather data
			mWeatherData = new OpenWeatherData();
			mWeatherData.sunrise = sys.getLong("sunrise");
			mWeatherData.sunset = sys.getLong("sunset");
			
			// fill weather data
			JSONObject whr = (JSONObject)weather.get(0);
			// Only the first entry of the weather array is used.
			mWeatherData.description = whr.getString("description");
			mWeatherData.icon = whr.getString("icon");
			mWeatherData.code = whr.getInt("id");
			
			// fill temperature data
			mWeatherData.temp = main.getDouble("temp");
			mWeatherData.temp_min = main.getDouble("temp_min");
			mWeatherData.temp_max = main.getDouble("temp_max");
			mWeatherData.humidity = main.getDouble("humidity");
			mWeatherData.pressure = main.getDouble("pressure");
			
			// fill wind data
			mWeatherData.wind_speed = wind.getDouble("speed");
			// optDouble gives NaN when "gust" is absent. The get* calls instead throw on a missing
			// key, which fails the whole fetch.
			mWeatherData.wind_gust = wind.optDouble("gust");
			mWeatherData.wind_degree = wind.getDouble("deg");
			
			// fill cloud data
			mWeatherData.clouds = clouds.getDouble("all");

			mWeatherData.lastUpdatedAt = lastUpdated;
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(TAG, "(URL) Problem retrieving weather data: " + ex.toString());
			result = false;
		}
		
		// reset system useragent
		System.setProperty("http.agent", sysAgent);
		
		return result;
	}

	/**
	 * Reads the whole body line by line, putting each newline back, and parses the text as one
	 * JSON object.
	 */
	private JSONObject parseWeatherData(BufferedReader reader) {
		JSONObject json = null;
		
		try {
			StringBuilder builder = new StringBuilder();
			String line = "";
			while ((line = reader.readLine()) != null) {
				builder.append(line).append("\n");
			}
			String result = builder.toString();
			json = new JSONObject(result);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "Problem reading weather data from service.");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "Problem reading weather data from JSON.");
		}
		
		// This line is logged even when reading or parsing failed.
		Log.d(TAG, "Downloaded weather data");
		
		// returns a JSON object containing the weather data, or null on failure
		return json;
	}
}
