/*
 * Maps a second numeric scheme of weather condition codes to drawable pairs, day icon first and
 * night icon second, populated once in a static block. getIcons returns null for any code not
 * listed.
 */
package app.torlenix.utils.models;

import android.util.Pair;

import app.torlenix.utils.R;

import java.util.HashMap;

public class WorldWeatherIconData {
	static private HashMap<Integer, Pair<Integer, Integer>> iconMap = new HashMap<Integer, Pair<Integer, Integer>>();

	static {
		// Code 113 is the only entry with a night icon; all other entries store 0 as the night
		// value.
		addIcons(new int[]{113}, R.drawable.weather_sunny, R.drawable.weather_clear);

		addIcons(new int[]{116, 119}, R.drawable.weather_cloudy);

		addIcons(new int[]{293},
				R.drawable.weather_cloudy_with_drizzle);

		addIcons(new int[]{176, 263},
				R.drawable.weather_few_showers);

		addIcons(new int[]{299, 302, 353, 356}, R.drawable.weather_rain);

		addIcons(new int[]{200, 386}, R.drawable.weather_thunderstorms);
	}

	public static void addIcons(int [] ids, int iconDay) {
		addIcons(ids, iconDay, 0);
	}

	/**
	 * Writes into the shared static map, so a code passed again overwrites its earlier pair.
	 */
	public static void addIcons(int [] ids, int iconDay, int iconNight) {
		for (int i = 0; i < ids.length; i++) {
			iconMap.put(ids[i], new Pair<Integer, Integer> (iconDay, iconNight));
		}
	}

	public static Pair<Integer, Integer> getIcons(int conditionId) {
		return iconMap.get(conditionId);
	}
}
