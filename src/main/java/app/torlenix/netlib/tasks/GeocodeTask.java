package app.torlenix.netlib.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

/**
 * Generic Geocoder Task - AsyncTask for Geocode/Reverse Geocode
 *
 */

public class GeocodeTask extends AsyncTask<String, Integer, List<Address>> {

	// context
	private Context mContext = null;
	
	// listener
	private GeocodeListener mListener = null;
	
	// is an address
	private boolean isAddress;
	
	// constructor
	public GeocodeTask(Context ctx, GeocodeListener listener) {
		super();
		mContext = ctx;
		mListener = listener;
	}
	
	@Override
	@SuppressLint("NewApi")
	protected List<Address> doInBackground(String... params) {
		// containers for getting lat/lng
		Double lat=0.0,lng=0.0;
		
		// With no parameters the listener still gets null, with isAddress left false.
		if (params.length < 1)
			return null;
		
		// Any failure, including a coordinate that is not a number, is swallowed and ends as a
		// null result.
		try {
			// check if available
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				if (!Geocoder.isPresent())
					return null;
			
			// get geocoder
			Geocoder geo = new Geocoder(mContext);
			
			// determine number of parameters (1=geocode, 2=reverse geocode)
			if (params.length == 1) {
				// Set before the lookup, so the listener sees the right mode even when the lookup
				// throws.
				isAddress = true;
				
				// geocode
				String loc = params[0];
				
				// get results
				return geo.getFromLocationName(loc, 1);
			} else if (params.length == 2) {
				isAddress = false;
				
				// reverse geocode
				if (!TextUtils.isEmpty(params[0])) lat = Double.valueOf(params[0]);
				// An empty coordinate stays 0.0, so ("", "") looks up latitude 0, longitude 0.
				if (!TextUtils.isEmpty(params[1])) lng = Double.valueOf(params[1]);
				
				// get results
				return geo.getFromLocation(lat, lng, 5);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// nothing can be found
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... params) { }

	@Override
	protected void onPostExecute(List<Address> result) {
		// A null result means no geocoder, a failure, no match, or more than two parameters.
		if (mListener != null)
			mListener.onGeocoded(result, isAddress);
	}

}
