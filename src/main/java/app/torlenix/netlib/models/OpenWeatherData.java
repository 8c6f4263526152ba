/*
 * Weather reading that Android can pass between components as a Parcelable. writeToParcel writes
 * every field in one fixed order, and the private Parcel constructor reads them back in that same
 * order. Adding, removing or reordering a field therefore means changing both places the same way.
 * CREATOR is what the framework uses to rebuild an instance, while the public no-arg constructor
 * leaves every field null for the caller to fill.
 */
package app.torlenix.netlib.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenWeatherData implements Parcelable  {

	public Integer code;
	public Double temp;
	public Double temp_min;
	public Double temp_max;
	public Double humidity;
	public Double pressure;
	public Long sunrise;
	public Long sunset;
	public String description;
	public String icon;
	public Double wind_speed;
	public Double wind_gust;
	public Double wind_degree;
	public Double clouds;
	public Long lastUpdatedAt;
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The numeric fields are boxed and get unboxed here, so each one must be set before
		// writing; a null one throws NullPointerException. Only description and icon may stay
		// null.
		dest.writeInt(code);
		dest.writeDouble(temp);
		dest.writeDouble(temp_min);
		dest.writeDouble(temp_max);
		dest.writeDouble(humidity);
		dest.writeDouble(pressure);
		dest.writeLong(sunrise);
		dest.writeLong(sunset);
		dest.writeString(description);
		dest.writeString(icon);
		dest.writeDouble(wind_speed);
		dest.writeDouble(wind_gust);
		dest.writeDouble(wind_degree);
		dest.writeDouble(clouds);
		dest.writeLong(lastUpdatedAt);
	}
	
	 public static final Parcelable.Creator<OpenWeatherData> CREATOR = new Parcelable.Creator<OpenWeatherData>() {
	        public OpenWeatherData createFromParcel(Parcel in) {
	            return new OpenWeatherData(in);
	        }

	        public OpenWeatherData[] newArray(int size) {
	            return new OpenWeatherData[size];
	        }
	    };
	    
	    private OpenWeatherData(Parcel in) {
	        code = in.readInt();
	        temp = in.readDouble();
	        temp_min = in.readDouble();
	        temp_max = in.readDouble();
	        humidity = in.readDouble();
	        pressure = in.readDouble();
	        sunrise = in.readLong();
	        sunset = in.readLong();
	        description = in.readString();
	        icon = in.readString();
	        wind_speed = in.readDouble();
	        wind_gust = in.readDouble();
	        wind_degree = in.readDouble();
	        clouds = in.readDouble();
	        lastUpdatedAt  = in.readLong();
	    }
	    	
	    public OpenWeatherData() {	
	    }
}
