/*
 * Maps numeric weather condition codes to pairs of drawable resource ids, filled once in a static
 * block and read through getIcons. Each pair holds the day icon first and the night icon second.
 */
package app.torlenix.utils.models;

import android.util.Pair;

import app.torlenix.utils.R;

import java.util.HashMap;

public class OpenWeatherIconData {
	/**
	 * Keyed by condition code; adding a code a second time replaces its earlier pair.
	 */
	static private HashMap<Integer, Pair<Integer, Integer>> iconMap = new HashMap<Integer, Pair<Integer, Integer>>();

	static {
		// Code 800 is the only entry given a night icon; every other group stores 0 as its night
		// value.
		addIcons(new int[]{800}, R.drawable.weather_sunny, R.drawable.weather_clear);

		addIcons(new int[]{801, 802, 803, 804}, R.drawable.weather_cloudy);

		addIcons(new int[]{300, 301, 302, 310, 311, 312, 313, 314, 321},
				R.drawable.weather_cloudy_with_drizzle);

		addIcons(new int[]{520, 521, 522, 531},
				R.drawable.weather_few_showers);

		addIcons(new int[]{701, 711, 721, 731, 741, 751, 761, 762, 771, 781},
				R.drawable.weather_fog);

		addIcons(new int[]{511}, R.drawable.weather_freezing_rain);

		addIcons(new int[]{500, 501, 502, 503, 504}, R.drawable.weather_rain);

		addIcons(new int[]{615, 616, 620, 621, 622},
				R.drawable.weather_rain_or_snow);

		addIcons(new int[]{600, 601, 602, 611, 612}, R.drawable.weather_snow);

		addIcons(new int[]{200, 201, 202, 210, 211, 212, 221, 230, 231, 232},
				R.drawable.weather_thunderstorms);
	}

	/**
	 * Delegates with 0 as the night icon, so a 0 in the pair's second slot means no separate night
	 * drawable was given.
	 */
	public static void addIcons(int [] ids, int iconDay) {
		addIcons(ids, iconDay, 0);
	}

	public static void addIcons(int [] ids, int iconDay, int iconNight) {
		for (int i = 0; i < ids.length; i++) {
			iconMap.put(ids[i], new Pair<Integer, Integer> (iconDay, iconNight));
		}
	}

	/**
	 * Returns null for any code not registered above, for example 900, so callers need a null
	 * check.
	 */
	public static Pair<Integer, Integer> getIcons(int conditionId) {
		return iconMap.get(conditionId);
	}
}
