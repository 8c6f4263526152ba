/*
 * Shows current weather for coordinates given in the fragment arguments. onCreateView sets
 * placeholder text and wires a button that toasts sunrise, sunset, wind and cloud details.
 * onActivityCreated reads lat, lng and the user agent, restores saved data and asks the network
 * controller for fresh weather, with this fragment as the callback. The reply is stored in
 * mLastData, which updateData, the details toast and onSaveInstanceState all read.
 */
package app.torlenix.utils;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.models.OpenWeatherData;
import app.torlenix.netlib.tasks.OpenWeatherInterface;
import app.torlenix.utils.models.OpenWeatherIconData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class OpenWeatherFragment extends Fragment implements OpenWeatherInterface{
	
	protected static final String TAG = OpenWeatherFragment.class.getSimpleName();
	
	private double lat;
	private double lng;
	private String userAgent;
	
	private ImageView mStatusImg;
	private TextView mTemp;
	private TextView mDescription;
	private TextView mLastUpdatedAt;
	private Button mMoreInfo;
	
	/**
	 * Null until weather arrives or is restored; while it is null the details button does nothing.
	 */
	private OpenWeatherData mLastData = null;
	
	protected NetLibController mNetController;
	
    public View onCreateView(LayoutInflater inflater, 
            ViewGroup container, 
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_openweather, 
                container, 
                false);

        mStatusImg = (ImageView)v.findViewById(R.id.statusImg);
        mTemp = (TextView)v.findViewById(R.id.temp);
        mDescription = (TextView)v.findViewById(R.id.description);
        mLastUpdatedAt = (TextView)v.findViewById(R.id.lastUpdatedAt);
        mMoreInfo = (Button)v.findViewById(R.id.moreInfo);
        
        Log.d(TAG, "Setting up views for weather");
        
        mTemp.setText("?");
        mDescription.setText("?");
        mLastUpdatedAt.setText("?");
        
        mMoreInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (mLastData != null) {
					
					String sunriseLabel = getResources().getString(R.string.sunriseLabel);
					String sunsetLabel = getResources().getString(R.string.sunsetLabel);
					String windLabel = getResources().getString(R.string.windLabel);					
					String cloudsLabel = getResources().getString(R.string.cloudsLabel);

					String dir = "";

					// Splits the circle into eight 45-degree sectors centred on each compass
					// point, with N wrapping past zero: 350 and 10 both give "N", and 100 falls in
					// 67.5–112.5 for "E". NaN matches no branch and leaves dir empty, so no
					// direction text is added.
					if (mLastData.wind_degree < 22.5 || mLastData.wind_degree >= 337.5) {
						dir = "N";
					} else if (mLastData.wind_degree >= 22.5 && mLastData.wind_degree < 67.5) {
						dir = "NE";
					} else if (mLastData.wind_degree >= 67.5 && mLastData.wind_degree < 112.5) {
						dir = "E";
					} else if (mLastData.wind_degree >= 112.5 && mLastData.wind_degree < 157.5) {
						dir = "SE";
					} else if (mLastData.wind_degree >= 157.5 && mLastData.wind_degree < 202.5) {
						dir = "S";
					} else if (mLastData.wind_degree >= 202.5 && mLastData.wind_degree < 247.5) {
						dir = "SW";
					} else if (mLastData.wind_degree >= 247.5 && mLastData.wind_degree < 292.5) {
						dir = "W";
					} else if (mLastData.wind_degree >= 292.5 && mLastData.wind_degree < 337.5) {
						dir = "NW";
					}

					if (!TextUtils.isEmpty(dir))
						dir = " from the " + dir;
					
					String gustStr = "";
					// Speeds are multiplied by 2.23694, which turns metres per second into mph, so
					// a 10 m/s gust shows as "(gusts to 22 mph)". A NaN gust leaves the gust text
					// out.
					if (!mLastData.wind_gust.isNaN())
						gustStr = String.format("(gusts to %.0f mph)", mLastData.wind_gust*2.23694);

					// clouds is followed by a literal percent sign, written as "%%".
					String toastText = String.format("%s: %s\n%s: %s\n\n%s%s: %.0f mph %s\n\n%s: %s%%\n", 
							sunriseLabel, timestampToLocalDateTime(mLastData.sunrise),
							sunsetLabel, timestampToLocalDateTime(mLastData.sunset),
							windLabel, dir, mLastData.wind_speed*2.23694, gustStr,
							cloudsLabel, mLastData.clouds);

					Toast.makeText(getActivity(), toastText, Toast.LENGTH_LONG).show();
				}
				
			}
		});

        
        Log.d(TAG, "Views are setup for weather");

        mNetController = NetLibController.getInstance(getActivity());
        
        return v;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mLastData != null)
			outState.putParcelable("weather", mLastData);
		super.onSaveInstanceState(outState);
	}
	
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // A missing lat or lng falls back to 0.
        lat = getArguments().getDouble("lat", 0);
        lng = getArguments().getDouble("lng", 0);
        userAgent = getArguments().getString("userAgent");
        
        // Restored data is shown at once, so the views don't sit at "?" while the new request
        // runs.
        if (savedInstanceState != null) {
        	mLastData = savedInstanceState.getParcelable("weather");
        	Log.d(TAG, "restoring weather");

        	// Weather is only saved once it has been received
        	if (mLastData != null)
        		updateData();
        }

        // Weather is fetched again even when data was restored, but the "getting weather" toast
        // appears only on a first load. With no network nothing is requested and the views keep
        // their placeholders or the restored data.
        if (mNetController.isNetworkAvailable()) {
        	
        	if (mLastData == null)
        		Toast.makeText(getActivity(), R.string.gettingWeather, Toast.LENGTH_SHORT).show();
            
        	Log.d(TAG, "Getting weather");
            mNetController.getWeather(new Pair<Double, Double>(lat, lng), userAgent, this);        	
        }
    }
    
	public void onWeatherReceived(OpenWeatherData opd, Boolean ok) {
		// A null reply is ignored, keeping the earlier data; the ok flag is not consulted.
		if (opd != null) {
	        mLastData = opd;
	        
	        // The reply can arrive after the fragment has left its activity, with no views to fill.
	        if (getActivity() != null)
	        	updateData();
		}
	}
	
	private void updateData() {
		String lastUpdatedAtLabel = getResources().getString(R.string.lastUpdatedAtLabel);

		// The first element of the icon pair is used as the drawable resource id.
		Drawable d = getActivity().getResources().getDrawable(
				OpenWeatherIconData.getIcons(mLastData.code).first);
		mStatusImg.setImageDrawable(d);
		
		// temp is in kelvin: subtracting 273.15 gives Celsius and *1.8+32 gives Fahrenheit, so
		// 293.15 shows "68 F".
		mTemp.setText(String.format("%.0f F", (mLastData.temp - 273.15)*1.8 + 32));
		mDescription.setText(mLastData.description);
		mLastUpdatedAt.setText(lastUpdatedAtLabel + " " + timestampToLocalDateTime(mLastData.lastUpdatedAt));
	}
	
	/**
	 * timestamp is in seconds since the epoch. Adding the zone's offset at that instant and then
	 * formatting as UTC yields local wall-clock time in 12-hour form, so 0 in a zone at UTC-5
	 * gives "07:00:00 PM". Any exception leaves the result an empty string.
	 */
	public String timestampToLocalDateTime(long timestamp)
	{
		String ret = "";

		try {
			Calendar cal = Calendar.getInstance();
			TimeZone tz = TimeZone.getDefault();
			cal.setTimeInMillis(timestamp * 1000);
			cal.add(Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis()));
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
			// The local offset is already applied above
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			ret = sdf.format(cal.getTime());
		} catch (Exception e) {
			Log.d(TAG, "Problem converting timestamp to date time string");
		}

		return ret;	    
	}
}
