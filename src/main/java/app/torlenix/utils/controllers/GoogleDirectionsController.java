/*
 * Fetches driving directions for an origin and destination: the request URL is looked up in a
 * content-provider cache, and a hit is parsed and reported to the caller's listener before
 * getDirections returns. A miss registers the listener under the URL and downloads through
 * NetLibController, whose callback parses the reply, caches it if it parsed, and notifies. Parsing
 * keeps only the first route's first leg, storing its bounds JSON and a list of steps with decoded
 * polylines; the bounds box is built lazily from that JSON. All parsed fields live in the one
 * shared instance, so each new request overwrites the previous route.
 */
package app.torlenix.utils.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.providers.ProviderManager;
import app.torlenix.netlib.tasks.UrlContentInterface;
import app.torlenix.utils.models.GoogleDirectionsInterface;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Parses information from the Google Directions API into an easy to use
 * data structure.  
 *
 * This is a single shared instance holding one route at a time. Pending listeners are keyed by
 * the full request URL, which also serves as the cache key.
 */
public class GoogleDirectionsController implements UrlContentInterface {
	private static final String TAG = "GoogleDirectionsController";

	/**
	 * The single instance handed out by getInstance.
	 */
	private static GoogleDirectionsController mInstance = null;
	private Context mContext;
	/**
	 * Maps request URL to its listener; an entry is removed when notified, and a second request
	 * with the same URL before completion replaces the earlier listener.
	 */
	private HashMap<String, GoogleDirectionsInterface> mListeners;
	
	// Parsed w/ json responses
	private ArrayList<GoogleStep> mSteps;
	/**
	 * True only after a response parsed fully; getBounds returns null while it is false.
	 */
	private boolean mIsValidRoute = false;
	private JSONObject mBounds = null;
	private JSONArray mJsonSteps;
	
	// built from json fields above
	private LatLngBounds mBoundsBox = null;

	private GoogleDirectionsController(Context context) {
		mContext = context;
		mSteps = new ArrayList<GoogleStep>();
		mListeners = new HashMap<String, GoogleDirectionsInterface>();
	}
	
	/**
	 * The context passed by the first caller is kept for the life of the instance; later contexts
	 * are ignored.
	 */
	public static GoogleDirectionsController getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new GoogleDirectionsController(context);
		}
		return mInstance;
	}
	
	public boolean getDirections(String origin, String destination, HashMap<String, String> params, String userAgent, GoogleDirectionsInterface intf) {
		boolean valid = false;
		if (!TextUtils.isEmpty(origin) && !TextUtils.isEmpty(destination)) {
			// Only values are URL-encoded, keys go in as given, and every parameter ends with "&";
			// an origin "Main St" becomes "origin=Main+St&".
			String url = "https://maps.googleapis.com/maps/api/directions/json?";
			url += "origin=" + URLEncoder.encode(origin) + "&";
			url += "destination=" + URLEncoder.encode(destination) + "&";
			url += "sensor=true&";
			
			// handle extra params.  Values are URL-encoded.
			if (params != null) {
				// Extra parameters follow HashMap iteration order, and since the URL is also the
				// cache key, the same parameters can yield a different key.
				for (String key : params.keySet()) {
					url += key + "=" + URLEncoder.encode(params.get(key)) + "&";
				}
			}

			// clear values
			invalidateFields();
			
			// The cache lookup matches the exact URL string.
			String response = getJsonResponse(url);
			if (!TextUtils.isEmpty(response)) {
				// The listener is registered before notifyListener runs, so it is found and called
				// synchronously; valid is true here even when the cached text fails to parse, and
				// isRouteValid tells the difference.
				mListeners.put(url, intf);
				parseJsonResponse(url, response);
				// a cached response is already stored; the listener hears of it as of a download
				notifyListener(url);
				valid = true;
			} else {
				// The route reads as invalid while the download is pending; the return value is
				// whatever getUrlContent reports.
				mIsValidRoute = false;
				mListeners.put(url, intf);
				valid = NetLibController.getInstance(mContext).getUrlContent(url, userAgent, this);
			}
		}
		return valid;
	}
	
	public boolean isRouteValid() {
		return mIsValidRoute;
	}
	
	public LatLngBounds getBounds() {
		if (!mIsValidRoute) {
			return null;
		}
		// The box is built on first request after each parse, since invalidateFields clears it
		// when a new request starts.
		if (mBoundsBox == null) {
			buildBounds();
		}
		return mBoundsBox;
	}
	
	public ArrayList<GoogleStep> getSteps() {
		return mSteps;
	}
	
	private void invalidateFields() {
		mBoundsBox = null;
	}
	
	/**
	 * Reads the northeast and southwest corners from the stored bounds JSON; LatLngBounds takes
	 * southwest first. A missing key leaves the box null.
	 */
	private void buildBounds() {
		try {
			JSONObject northeast = mBounds.getJSONObject("northeast");
			JSONObject southwest = mBounds.getJSONObject("southwest");
			double nelat = northeast.getDouble("lat");
			double nelng = northeast.getDouble("lng");
			double swlat = southwest.getDouble("lat");
			double swlng = southwest.getDouble("lng");
			mBoundsBox = new LatLngBounds(new LatLng(swlat, swlng), new LatLng(nelat, nelng));
		} catch (JSONException e) {
			mBoundsBox = null;
			Log.d(TAG, "Problem getting bounds");
			e.printStackTrace();
		}
	}
	
	// decodes the encoded polyline points of a step into coordinates
	private void decodePoly(GoogleStep step) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = step.polyLinePoints.length();
		int lat = 0, lng = 0;
		
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = step.polyLinePoints.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlat = ((result & 1) != 0 ? ~result >> 1 : result >> 1);
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = step.polyLinePoints.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = ((result & 1) != 0 ? ~result >> 1 : result >> 1);
			lng += dlng;

			LatLng p = new LatLng((double) lat / 1E5, (double) lng / 1E5);
			poly.add(p);
		}
		
		step.points = poly;
	}
	
	private void parseSteps() {
		// A new list replaces the old one, so lists returned earlier by getSteps keep the previous
		// route's steps.
		mSteps = new ArrayList<GoogleStep>();
		for (int i=0; i<mJsonSteps.length(); i++) {
			GoogleStep step = new GoogleStep();
			try {
				JSONObject jsonStep = (JSONObject) mJsonSteps.get(i);
				
				JSONObject distance = (JSONObject) jsonStep.get("distance");
				step.distanceText = distance.getString("text");
				step.distance = distance.getDouble("value");
				
				JSONObject duration = (JSONObject) jsonStep.get("duration");
				step.durationText = duration.getString("text");
				step.duration = duration.getDouble("value");
				
				JSONObject startLocation = (JSONObject) jsonStep.get("start_location");
				step.startLocation = new LatLng(startLocation.getDouble("lat"), startLocation.getDouble("lng"));
				
				JSONObject endLocation = (JSONObject) jsonStep.get("end_location");
				step.endLocation = new LatLng(endLocation.getDouble("lat"), endLocation.getDouble("lng"));
				
				step.htmlInstructions = jsonStep.getString("html_instructions");
				
				JSONObject polyline = (JSONObject) jsonStep.get("polyline");
				step.polyLinePoints = polyline.getString("points");
				
				decodePoly(step);
				mSteps.add(step);
			} catch (JSONException e) {
				Log.d(TAG, "Problem parsing Google Leg Step");
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns the cached "content" for the first row whose url matches, or null when the cursor is
	 * null or has no rows.
	 */
	private String getJsonResponse(String url) {
		String response = null;
		
		ContentResolver cr = mContext.getContentResolver();
		Cursor c = cr.query(ProviderManager.get().getSimpleCacheUri(), new String[] {"content"}, "url=?", new String[] {url}, null);
		if (c != null) {
			if (c.moveToFirst()) {
				response = c.getString(0);
			}
			c.close();
		}
		
		return response;
	}
	
	private boolean saveJsonResponse(String url, String response) {
		ContentValues cv = new ContentValues();
		cv.put("url", url);
		cv.put("content", response);
		ContentResolver cr = mContext.getContentResolver();
		// Updates the row for this URL, or inserts one when there is none yet.
		int numRows = cr.update(ProviderManager.get().getSimpleCacheUri(), cv, "url=?", new String[] {url});
		// True when an insert returned a row URI or exactly one row was updated; more than one
		// matching row gives false. The caller ignores the result.
		if (numRows == 0) {
			return cr.insert(ProviderManager.get().getSimpleCacheUri(), cv) != null;
		}
		return numRows == 1;
	}
	
	/**
	 * Requires status "OK" and reads routes[0] and legs[0]; an empty routes array makes get(0)
	 * throw a JSONException, which marks the route invalid. On any failure the previous steps and
	 * bounds JSON are left as they were.
	 */
	private boolean parseJsonResponse(String url, String response) {
		boolean result = false;
		
		if (TextUtils.isEmpty(response)) {
			mIsValidRoute = false;
		} else {
			try {
				JSONObject jsonResponse = new JSONObject(response);
				String status = jsonResponse.getString("status");
				if (!TextUtils.isEmpty(status)) {
					if (status.equals("OK")) {
						JSONObject jsonFirstRoute = (JSONObject) jsonResponse.getJSONArray("routes").get(0);
						mBounds = jsonFirstRoute.getJSONObject("bounds");
						JSONObject jsonLeg = (JSONObject) jsonFirstRoute.getJSONArray("legs").get(0);
						mJsonSteps = jsonLeg.getJSONArray("steps");
						parseSteps();
						result = true;
					} else {
						mIsValidRoute = false;
					}
				} else {
					mIsValidRoute = false;
				}
			} catch (JSONException e) {
				mIsValidRoute = false;
				Log.d(TAG, "Could not parse JSON response for Google Directions.  Expected JSON response.");
				e.printStackTrace();
			}
			// Set after the try so a completed parse is the only path to a valid route.
			if (result) {
				mIsValidRoute = true;
			}
		}
		
		return result;
	}
	
	@Override
	public void onUrlContentProgressUpdate(double percent) { }

	@Override
	public void onDoneDownloadingUrlContent(String url, String json) {
		// Only responses that parse are cached, so error replies are fetched again next time; the
		// listener is notified either way and must check isRouteValid.
		if (parseJsonResponse(url, json)) {
			saveJsonResponse(url, json);
		}
		notifyListener(url);
	}

	/**
	 * The entry is removed before the call, so each listener hears of a request at most once; a
	 * URL with no listener does nothing.
	 */
	private void notifyListener(String url) {
		// done parsing json response. Notify listeners
		if (mListeners.containsKey(url)) {
			GoogleDirectionsInterface listener = mListeners.get(url);
			mListeners.remove(url);
			listener.directionsReady();
		}
	}

	/**
	 * One step of the first leg: the numeric "value" fields go in distance and duration with their
	 * display text beside them, and points holds the decoded polyline.
	 */
	public class GoogleStep {
		// general
		public String htmlInstructions;
		public Double distance, duration;
		public String distanceText, durationText;
		public LatLng startLocation, endLocation;

		// polyLines
		public String polyLinePoints;
		public List<LatLng> points;
	}
}
