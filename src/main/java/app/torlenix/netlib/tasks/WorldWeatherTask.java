/*
 * Fetches a multi-day forecast as JSON on a background thread and hands it to a
 * WorldWeatherInterface listener on the main thread. The constructor builds the whole request URL.
 * doInBackground downloads and parses it through getItems, which adds one Condition per element of
 * data.weather and returns false on any exception. onPostExecute reports both the data and the
 * flag. While fetching, the task sets the process-wide http.agent property to the given user agent
 * and restores the earlier value afterwards.
 */
package app.torlenix.netlib.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.torlenix.netlib.models.WorldWeatherData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WorldWeatherTask: the forecast of World Weather Online, one condition a day.
 */
public class WorldWeatherTask extends AsyncTask<Object, Integer, Boolean>
{
	// debug tag
	private static final String TAG = "WorldWeatherTask";
	private static final String weatherUrl = "https://api.worldweatheronline.com/free/v1/weather.ashx";

	/**
	 * Built once in the constructor and read only by getItems.
	 */
	private String mUrl = null;
	private String mUserAgent = "Android";
	/**
	 * Stays null until the JSON has been parsed far enough to reach the weather array.
	 */
	public WorldWeatherData mWeatherData = null;
	private WorldWeatherInterface mListener = null;

	public WorldWeatherTask(String location, String numOfDays, String key, String userAgent, WorldWeatherInterface listener) {
		super();
		mUserAgent = userAgent;
		// Only the location is URL-encoded; the day count and key are appended unchanged. A null
		// location becomes an empty q parameter.
		mUrl = weatherUrl + "?q=" + URLEncoder.encode(location == null ? "" : location)
				+ "&num_of_days=" + numOfDays + "&key=" + key + "&format=json";
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Object... params)
	{
		return getItems();
	}

	/**
	 * When status is false, mWeatherData may be null or only partly filled.
	 */
	@Override
	protected void onPostExecute(Boolean result)
	{
		mListener.onWeatherReceived(mWeatherData, result);
	}

	private boolean getItems()
	{
		boolean result = true;

		// Saved so the process-wide property can be put back after the request.
		String sysAgent = System.getProperty("http.agent");
		if (!TextUtils.isEmpty(mUserAgent))
			System.setProperty("http.agent", mUserAgent);

		try {
			Log.d(TAG, "(WEATHER) Trying: " + mUrl);

			HttpURLConnection urlc = (HttpURLConnection) new URL(mUrl).openConnection();
			urlc.addRequestProperty("User-Agent", mUserAgent);
			// Read line by line, with newlines added back, into one string for JSONObject.
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
			StringBuilder builder = new StringBuilder();
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				builder.append(line).append("\n");
			reader.close();

			// Expects {"data":{"weather":[...]}}. A missing key throws JSONException, and the
			// catch below turns that into a false result.
			JSONArray days = new JSONObject(builder.toString()).getJSONObject("data").getJSONArray("weather");
			// Created only after the JSON parses, so an error before this line leaves mWeatherData
			// null.
			mWeatherData = new WorldWeatherData();
			for (int i = 0; i < days.length(); i++) {
				JSONObject day = days.getJSONObject(i);
				WorldWeatherData.Condition c = mWeatherData.getNewCondition();
				// optString with a null default leaves absent fields null instead of throwing.
				c.date = day.optString("date", null);
				c.weatherCode = day.optString("weatherCode", null);
				c.weatherDesc = firstValue(day, "weatherDesc");
				c.weatherIconUrl = firstValue(day, "weatherIconUrl");
				c.tempMax_C = day.optString("tempMaxC", null);
				c.tempMax_F = day.optString("tempMaxF", null);
				c.tempMin_C = day.optString("tempMinC", null);
				c.tempMin_F = day.optString("tempMinF", null);
				c.precipMM = day.optString("precipMM", null);
				c.winddir16Point = day.optString("winddir16Point", null);
				c.windirDegree = day.optString("winddirDegree", null);
				c.windspeedKmph = day.optString("windspeedKmph", null);
				c.windspeedMiles = day.optString("windspeedMiles", null);
				mWeatherData.add(c);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(TAG, "(URL) Problem retrieving weather data: " + ex.toString());
			result = false;
		}

		System.setProperty("http.agent", sysAgent);

		return result;
	}

	// Descriptions and icons come as [{"value": ...}]
	private static String firstValue(JSONObject day, String key) {
		JSONArray values = day.optJSONArray(key);
		// Example: "weatherDesc": [{"value": "Sunny"}] gives "Sunny". A missing or empty array
		// gives null.
		return (values != null && values.length() > 0) ? values.optJSONObject(0).optString("value", null) : null;
	}
}
