package app.torlenix.utils.controllers;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Singleton listener that registers for GPS, network and passive updates and keeps the best fix
 * seen so far in mLastLocation.
 */
public class UtilsLocationManager implements LocationListener {	
	private LocationManager mManager;
	private Location mLastLocation = null;

	private static final String TAG = "UtilsLocationManager";
	private static final float MIN_DISTANCE_MS = 0;
	private static final int MIN_TIME_MS = 1000 * 3;			//The minimum time between updates in milliseconds
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/**
	 * Static and set by the constructor, which runs only on the first getInstance call, so any
	 * context passed to later calls is ignored.
	 */
	private static Context mContext;
	private static UtilsLocationManager mSelf = null;
	private static boolean isStarted = false;
	
	//Create a new instance of this class with the context supplied
	private UtilsLocationManager (Context ctx) {
		mContext = ctx;	
	}

	//Singleton 
	public static UtilsLocationManager getInstance (Context ctx){
		if (mSelf == null) {
			mSelf = new UtilsLocationManager(ctx);
			
		}
		
		//if the class wasn't started, then do the start process
		if (isStarted == false){
			// Removing updates before starting keeps the listener from being registered twice if a
			// manager already exists. stop also clears isStarted, so start always goes ahead.
			mSelf.stop();
			mSelf.start();
		}
		return mSelf;
	}
	
	public void start() {
		if (isStarted == false) {
			mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			// Each provider is requested on its own, so one that throws does not stop the others.
			// Updates arrive at most every 3000 ms, at any distance moved.
			doRequestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_MS);
			doRequestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_MS);
			doRequestLocationUpdates(LocationManager.PASSIVE_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_MS);
			isStarted = true;
		}
	}
	
	public void stop() {
		isStarted = false;
		if (mManager != null) {
			mManager.removeUpdates(this);
		}
	}
	
	private void doRequestLocationUpdates(String provider, int time, float distance) {
		try {
			mManager.requestLocationUpdates(provider, time, distance, this);
		} catch (Exception ex) {
			Log.d(TAG, "Network providers not available: " + provider);
			ex.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
	
		Log.d(TAG, "Location Changed: " + loc.getLatitude() + ", " + loc.getLongitude());

		// isBetterLocation already stores an accepted fix in mLastLocation, so this assignment
		// repeats it.
		if (isBetterLocation(loc, mLastLocation)) {
			mLastLocation = loc;
		}
	}

	/**
	 * Returns true if either the GPS or the network provider is enabled. It returns false before
	 * start has created the manager.
	 */
	public boolean isGPSEnabled(){
		boolean retval = false;
		
		//Make sure we have a location manager
		if(mManager == null) {
			Log.d(TAG, "Location manager not initialized.");
		} else {
			if (mManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				retval = true;
			} else {
				if (mManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					retval = true;
				}
			}
		}
		return retval;
	}


	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Falls back to the last known GPS fix and then the network fix only while no update has been
	 * accepted. The result can still be null. This needs mManager, which start sets.
	 */
	public Location getLocation() {
		
		if (mLastLocation == null) {
			mLastLocation = mManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		
		if (mLastLocation == null) {
			mLastLocation = mManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		return mLastLocation;
	}

	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {	
		boolean retval = false;

		if (currentBestLocation == null) {
			//There is no current location, so de facto this is the best
			mLastLocation = location;
			Log.d(TAG, "TAKE: No location: " + location.getLatitude() + ", " + location.getLongitude());
			
			retval = true;
		} else {
			
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			// TWO_MINUTES is 120000 ms. For example, a fix 150000 ms newer is taken whatever its
			// accuracy, and one 150000 ms older is always rejected.
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			if (isSignificantlyNewer) {
				//Significantly newer, we take it
				mLastLocation = location;
				Log.d(TAG, "TAKE: Significantly Newer: " + location.getLatitude() + ", " + location.getLongitude());
				
				retval = true;
			} else if (isSignificantlyOlder) {
				// If the new location is more than two minutes older, it must be worse
				retval = false;
			} else {
			
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				// The new fix's radius is more than 200 m larger.
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

				if (isMoreAccurate) {
					// If it's more accurate, we take it
					mLastLocation = location;
					Log.d(TAG, "TAKE: More Accurate: " + location.getLatitude() + ", " + location.getLongitude());
					
					retval = true;
				} else if (isNewer && !isLessAccurate) {
					mLastLocation = location;
					Log.d(TAG, "TAKE: Newer, More Accurate: " + location.getLatitude() + ", " + location.getLongitude());
					
					// If it's newer and not less accurate, we go with the new fix
					retval = true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					mLastLocation = location;
					Log.d(TAG, "TAKE: Newer, Not Less Accurate, Same Provider: " + location.getLatitude() + ", " + location.getLongitude());
					
					// If it's newer, not significantly less accurate and from the same provider, take it
					
					retval = true;
				}
			}
		} 
		
		// False for a fix within two minutes that matches no rule, for example one that is older
		// and less accurate.
		return retval;
	}

	private boolean isSameProvider(String provider1, String provider2) {
		// Null-safe comparison in which two null providers count as the same.
		return provider1 == null ? provider2 == null : provider1.equals(provider2);
	}

	/** This is a useful global method we use to get the current users location 
	  */
	public static Location getCurrentLocation(Context ctx) {
		// Independent of the singleton. Empty criteria with enabledOnly false can pick a disabled
		// provider, and the last known location may be null.
		LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		String provider = manager.getBestProvider(criteria, false);	

		return manager.getLastKnownLocation(provider);
	}

}
