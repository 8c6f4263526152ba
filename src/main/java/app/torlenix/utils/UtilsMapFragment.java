/*
 * Wraps a Google map fragment with helpers for markers, camera moves and a route.
 * onActivityCreated gets the directions controller singleton and sets up the map once; most
 * helpers do nothing while the map is null. plotDirections marks the destination and, when a
 * current location is known, asks the controller for directions with the caller's callback.
 * plotSteps then draws the steps the controller holds as a single polyline.
 */
package app.torlenix.utils;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import app.torlenix.utils.controllers.GoogleDirectionsController;
import app.torlenix.utils.controllers.UtilsLocationManager;
import app.torlenix.utils.models.GoogleDirectionsInterface;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class UtilsMapFragment extends SupportMapFragment
{
	protected static final String TAG = UtilsMapFragment.class.getSimpleName();
	
	protected GoogleMap googleMap;
	
	protected GoogleDirectionsController mController;
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Exceptions from map setup are printed rather than thrown out of onActivityCreated,
        // leaving googleMap null if setup did not finish.
        mController = GoogleDirectionsController.getInstance(getActivity());
        
        try {
        	initializeMap();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Function to load map. If map is not created it will create it for you
     * */
    protected void initializeMap() {
        // Sets up the map only on the first call; later calls keep the existing instance and
        // settings. If getMap returns null, the UI settings are skipped.
        if (googleMap == null) {
            googleMap = getMap();

            // check if map is created successfully or not
            if (googleMap == null) {
                Log.e(TAG, "Could not create map");
                return;
            }
            
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.setMyLocationEnabled(true);  
        }
    }

	protected void setMapType(int type)
	{
		googleMap.setMapType(type);
	}

	protected LatLngBounds getBounds()
	{
		return mController.getBounds();
	}

	public ArrayList<GoogleDirectionsController.GoogleStep> getSteps()
	{
		return mController.getSteps();
	}

	protected boolean isRouteValid()
	{
		return mController.isRouteValid();
	}

	/**
	 * Each step adds its start, its intermediate points in order, then its end, all on one line,
	 * so each step's end joins the next step's start. An empty step list still adds an empty
	 * polyline.
	 */
	protected void plotSteps()
	{
		if (googleMap != null) {
			PolylineOptions rectLine = new PolylineOptions();
			rectLine.color(Color.parseColor("#ff0080"));

			for (GoogleDirectionsController.GoogleStep gs : mController.getSteps() ) {
				rectLine.add(gs.startLocation);

				for (int i = 0; i < gs.points.size(); i++)
					rectLine.add(gs.points.get(i));

				rectLine.add(gs.endLocation);
			}

			googleMap.addPolyline(rectLine);
		}
	}
	
	protected void addMarker(LatLng coords, String title)
	{
		if (googleMap != null) {
        	googleMap.addMarker(new MarkerOptions()
            .position(coords)
            .title(title));
        }
	}

	/**
	 * The title is a string resource id.
	 */
	protected void addMarker(LatLng coords, int title)
	{
		addMarker(coords, getActivity().getResources().getString(title));
	}
	
	protected void addMyLocationMarker()
	{
		Location loc = UtilsLocationManager.getCurrentLocation(getActivity());

		if (loc != null) {
			LatLng source = new LatLng(loc.getLatitude(), loc.getLongitude());
			addMarker(source, R.string.yourLocation);
		}
	}

	protected void zoomToLocation(LatLng coords)
	{
		if (googleMap != null) {
			// Move the camera instantly to the location with a zoom of 15.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coords, 15));

			// Zoom out to 10, animating the camera.
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
		}
	}
	
	protected void zoomToMyLocation()
	{
		Location loc = UtilsLocationManager.getCurrentLocation(getActivity());

		if (loc != null) {
			LatLng source = new LatLng(loc.getLatitude(), loc.getLongitude());
			zoomToLocation(source);
		}
	}
		
	/**
	 * The destination marker is added even when no current location is known, but then no
	 * directions are requested. Otherwise the origin is the current location as "lat,lng" and the
	 * destination is destName, not destinationCoords, sent with an empty extra-parameter map.
	 */
	protected void plotDirections(String destName, LatLng destinationCoords, String userAgent, GoogleDirectionsInterface intf)
	{
		if (googleMap != null) {

			LatLng source = null;

			Location loc = UtilsLocationManager.getCurrentLocation(getActivity());

			if (loc != null) {
				source = new LatLng(loc.getLatitude(), loc.getLongitude());
			}

			googleMap.addMarker(new MarkerOptions()
			.position(destinationCoords)
			.title(destName));

			if (source != null) {
        		String sourceStr = source.latitude + "," + source.longitude;
	            HashMap<String, String> p = new HashMap<String, String>();
	            mController.getDirections(sourceStr, destName, p, userAgent, intf);
        	}			
		}
	}	
	
}
