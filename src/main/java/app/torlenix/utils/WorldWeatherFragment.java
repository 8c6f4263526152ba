/*
 * Shows a five-day forecast: the view is built with "?" placeholders, then the forecast is
 * requested through the network controller once the activity exists, with this fragment as the
 * callback. Each response replaces mLastData and is redrawn by updateData, which fills up to five
 * slots with a scaled icon, Fahrenheit highs and lows and a weekday name. The last forecast is
 * saved in the instance state under "weather" and restored before a fresh request is sent.
 */
package app.torlenix.utils;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.models.WorldWeatherData;
import app.torlenix.netlib.tasks.WorldWeatherInterface;
import app.torlenix.utils.models.WorldWeatherIconData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WorldWeatherFragment extends Fragment implements WorldWeatherInterface {
	protected static final String TAG = WorldWeatherFragment.class.getSimpleName();
	protected NetLibController mNetController;
	
	protected String query;
	private String userAgent;
	protected String key;
	
	/**
	 * Latest forecast, null until a response arrives or saved state restores it; updateData draws
	 * nothing while it is null.
	 */
	private WorldWeatherData mLastData = null;
	/**
	 * Parallel five-slot arrays: index i of each holds the i-th forecast day, matching the five
	 * days requested and the five-condition cap in updateData.
	 */
	private ImageView[] mStatusImg = new ImageView[5];
	private TextView[] mWeatherMinText = new TextView[5];
	private TextView[] mWeatherMaxText = new TextView[5];
	private TextView[] mWeatherDayText = new TextView[5];

	private TextView mLastUpdatedAt;
	
	public WorldWeatherFragment() { }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_worldweather, container, false);
		
		mWeatherMaxText[0] = (TextView) view.findViewById(R.id.weatherMax1);
		mWeatherMaxText[1] = (TextView) view.findViewById(R.id.weatherMax2);
		mWeatherMaxText[2] = (TextView) view.findViewById(R.id.weatherMax3);
		mWeatherMaxText[3] = (TextView) view.findViewById(R.id.weatherMax4);
		mWeatherMaxText[4] = (TextView) view.findViewById(R.id.weatherMax5);
		
		mWeatherMinText[0] = (TextView) view.findViewById(R.id.weatherMin1);
		mWeatherMinText[1] = (TextView) view.findViewById(R.id.weatherMin2);
		mWeatherMinText[2] = (TextView) view.findViewById(R.id.weatherMin3);
		mWeatherMinText[3] = (TextView) view.findViewById(R.id.weatherMin4);
		mWeatherMinText[4] = (TextView) view.findViewById(R.id.weatherMin5);
		
		mWeatherDayText[0] = (TextView) view.findViewById(R.id.weatherDay1);
		mWeatherDayText[1] = (TextView) view.findViewById(R.id.weatherDay2);
		mWeatherDayText[2] = (TextView) view.findViewById(R.id.weatherDay3);
		mWeatherDayText[3] = (TextView) view.findViewById(R.id.weatherDay4);
		mWeatherDayText[4] = (TextView) view.findViewById(R.id.weatherDay5);
		// Placeholders stay until a forecast is drawn; slots without a matching condition keep
		// them.
		for (int i = 0; i < 5; i++) {
			mWeatherMaxText[i].setText("?");
			mWeatherMinText[i].setText("?");
			mWeatherDayText[i].setText("?");
		}
		mLastUpdatedAt = (TextView) view.findViewById(R.id.lastUpdatedAt);

		Log.d(TAG, "Setting up views for weather");
		mLastUpdatedAt.setText("?");
		// On a fresh fragment mLastData is still null here, so this only sets up nothing; the real
		// draw follows a response or a restore.
		updateData();
		Log.d(TAG, "Views are setup for weather");
		
		// The controller is used in onActivityCreated, which runs after onCreateView, so it is set
		// before the request is made.
		mNetController = NetLibController.getInstance(getActivity());
		return view;
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a received forecast is stored; onActivityCreated reads it back under the same
        // "weather" key.
        if (mLastData != null) outState.putParcelable("weather", mLastData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() is null when no arguments bundle was set, so the fragment must be created
        // with one holding "query", "key" and "userAgent".
        query = getArguments().getString("query");
        key = getArguments().getString("key");
        userAgent = getArguments().getString("userAgent");
        if (savedInstanceState != null) {
            mLastData = savedInstanceState.getParcelable("weather");
			Log.d(TAG, "restoring weather");            
            updateData();
        }
        // A request goes out even when data was restored, so restored values are refreshed; the
        // toast shows only when there is nothing on screen yet.
        if (mNetController.isNetworkAvailable()) {
        	if (mLastData == null) {
                Toast.makeText(getActivity(), R.string.gettingWeather, Toast.LENGTH_SHORT).show();
        	}
			Log.d(TAG, "Getting weather");
            // The day count is passed as the string "5"; the answer comes back through
            // onWeatherReceived.
            mNetController.getWorldWeather(query, "5", key, userAgent, this);
        }
    }
    
	@Override
	public void onWeatherReceived(WorldWeatherData r, Boolean result) {
		// A null response is ignored, so the previous forecast stays on screen; the result flag is
		// not consulted.
		if (r != null) {
			mLastData = r;
			updateData();
		}
	}

	protected void updateData() {
		if (mLastData != null) {
			// getActivity() is null once the fragment is detached, for example when a response
			// arrives after it left its activity; nothing is drawn then.
			if (getActivity() != null) {
				// display date of weather info
				String lastUpdatedAtLabel = getResources().getString(R.string.lastUpdatedAtLabel);
				// The label shows the time of drawing, not a time taken from the forecast data.
				mLastUpdatedAt.setText(lastUpdatedAtLabel + " " + timestampToLocalDateTime(System.currentTimeMillis() / 1000));
				
				// calculate the icon size
		        Display display = getActivity().getWindowManager().getDefaultDisplay();
		        Point size = new Point();
		        display.getSize(size);
		        int screenWidth = size.x;
		        // Five icons share the screen width less 60 pixels; on a 1080-pixel-wide display
		        // each icon is (1080 - 60) / 5 = 204 pixels square.
		        int thumbnailSize = (screenWidth - 60) / 5;
		        // "E" formats a short weekday name in the device's default locale.
		        SimpleDateFormat outputFormat = new SimpleDateFormat("E");
		        
				// parse weather conditions
		        int i = 0;
		        for (WorldWeatherData.Condition c : mLastData.getConditions()) {
		        	// Only the first icon of the pair is used; getIcons may return null for an
		        	// unmapped code, and then the slot keeps whatever icon it had.
		        	Pair<Integer, Integer> icons = WorldWeatherIconData.getIcons(Integer.valueOf(c.weatherCode));
		        	Drawable dr = null;
		        	if (icons != null) {
		        		dr = getActivity().getResources().getDrawable(icons.first.intValue());
		        	}
		        	if (dr != null) {
						// The cast requires the icon resource to be a bitmap drawable.
						Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
						Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, thumbnailSize, thumbnailSize, true));
						d.setBounds(0 , 0, thumbnailSize, thumbnailSize);
						Log.d(TAG, "D: " + d.getBounds().width() + " x " + d.getBounds().height());
		        		mWeatherDayText[i].setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
		        	}
		        	mWeatherMaxText[i].setText(c.tempMax_F + " F");
		        	mWeatherMinText[i].setText(c.tempMin_F + " F");
		        	try {
						// The input date is parsed with an English locale so the fixed yyyy-MM-dd
						// pattern reads the same on any device; a parse failure shows "?".
						Date currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(c.date);
			        	mWeatherDayText[i].setText(outputFormat.format(currentDate));
					} catch (ParseException e) {
						mWeatherDayText[i].setText("?");
						e.printStackTrace();
					}
					// Stops after five conditions since there are only five slots; fewer
					// conditions leave the later slots untouched.
					if (++i >= 5) break;
		        }
			}
		}
	}
	

	/**
	 * Takes seconds since the epoch and returns a 12-hour "hh:mm:ss a" local time string, or an
	 * empty string if anything throws.
	 */
	public String timestampToLocalDateTime(long timestamp) {
		String dateResult = "";
		try {
			Calendar calendar = Calendar.getInstance();
			TimeZone tz = TimeZone.getDefault();
			calendar.setTimeInMillis(timestamp * 1000);
			// Shifts the instant by the default zone's offset at that moment, daylight saving
			// included; with a +2 hour offset, 10:00 UTC becomes 12:00 and is printed as "12:00:00
			// PM".
			calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
			// The local offset is already applied above
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			dateResult = sdf.format(calendar.getTime());

		} catch (Exception e) {
			Log.d(TAG, "Problem converting timestamp to date time string");
		}
		return dateResult;
	}
}
