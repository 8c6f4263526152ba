/*
 * Parcelable list of weather conditions, each one twenty strings. Callers fill Condition objects
 * and add them in order. The list is written as a count followed by each condition's strings in a
 * fixed order, and the private Parcel constructor reads them back in that order. The field order
 * in writeToParcel and in the reading constructor must match exactly.
 */
package app.torlenix.netlib.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WorldWeatherData implements Parcelable {

	/**
	 * A non-static inner class, so each instance needs an enclosing WorldWeatherData, which
	 * getNewCondition supplies. All values are strings, and any of them may be null, because
	 * writeString and readString carry null.
	 */
	public class Condition {
		public String cloudcover;
		public String humidity;
		public String observation_time;
		public String date;
		public String precipMM;
		public String pressure;
		public String temp_C;
		public String temp_F;
		public String tempMax_C;
		public String tempMax_F;
		public String tempMin_C;
		public String tempMin_F;
		public String visibility;
		public String weatherCode;
		public String weatherDesc;
		public String weatherIconUrl;
		public String winddir16Point;
		public String windirDegree;
		public String windspeedKmph;
		public String windspeedMiles;
	}
	
	private ArrayList<Condition> mConditions  = new ArrayList<Condition>();
	
	@Override
	public int describeContents() {
		return 0;
	}

	public Condition getNewCondition() {
		return new Condition();
	}
	
	public void add(Condition condition) {
		mConditions.add(condition);
	}
	
	/**
	 * Returns the live list rather than a copy, so a caller's changes affect what is later
	 * parcelled.
	 */
	public ArrayList<Condition> getConditions() {
		return mConditions;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The size is always written, since the parcel constructor always reads it.
		dest.writeInt(mConditions.size());
		// Each condition is written as exactly twenty strings; for example, two conditions give a
		// size of 2 followed by forty strings.
		for (int i = 0; i < mConditions.size(); i++) {
			Condition c = mConditions.get(i);
			dest.writeString(c.cloudcover);
			dest.writeString(c.humidity);
			dest.writeString(c.observation_time);
			dest.writeString(c.date);
			dest.writeString(c.precipMM);
			dest.writeString(c.pressure);
			dest.writeString(c.temp_C);
			dest.writeString(c.temp_F);
			dest.writeString(c.tempMax_C);
			dest.writeString(c.tempMax_F);
			dest.writeString(c.tempMin_C);
			dest.writeString(c.tempMin_F);
			dest.writeString(c.visibility);
			dest.writeString(c.weatherCode);
			dest.writeString(c.weatherDesc);
			dest.writeString(c.weatherIconUrl);
			dest.writeString(c.winddir16Point);
			dest.writeString(c.windirDegree);
			dest.writeString(c.windspeedKmph);
			dest.writeString(c.windspeedMiles);
		}
	}
	
	public static final Parcelable.Creator<WorldWeatherData> CREATOR = new Parcelable.Creator<WorldWeatherData>() {
        public WorldWeatherData createFromParcel(Parcel in) {
            return new WorldWeatherData(in);
        }

        public WorldWeatherData[] newArray(int size) {
            return new WorldWeatherData[size];
        }
    };
	
    private WorldWeatherData(Parcel in) {
    	int size = in.readInt();
    	// Reads back as many conditions as the written size says. Each read must match a write in
    	// writeToParcel, or the later fields shift and take the wrong values.
    	for (int i = 0; i < size; i++) {
    		Condition c = new Condition();
    		c.cloudcover = in.readString();
    		c.humidity = in.readString();
    		c.observation_time = in.readString();
    		c.date = in.readString();
    		c.precipMM = in.readString();
    		c.pressure = in.readString();
    		c.temp_C = in.readString();
    		c.temp_F = in.readString();
    		c.tempMax_C = in.readString();
    		c.tempMax_F = in.readString();
    		c.tempMin_C = in.readString();
    		c.tempMin_F = in.readString();
    		c.visibility = in.readString();
    		c.weatherCode = in.readString();
    		c.weatherDesc = in.readString();
    		c.weatherIconUrl = in.readString();
    		c.winddir16Point = in.readString();
    		c.windirDegree = in.readString();
    		c.windspeedKmph = in.readString();
    		c.windspeedMiles = in.readString();
    		mConditions.add(c);
    	}
    }
    	
    public WorldWeatherData() {	
    }
}
