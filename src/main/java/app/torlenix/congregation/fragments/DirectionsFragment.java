/*
 * Map screen that routes the user to a place given in the activity's intent extras "address",
 * "lat" and "lng". With network and GPS it marks and zooms to the user, then requests a route
 * through plotDirections with this fragment as the callback. When the route arrives,
 * directionsReady frames and draws it, and forwards the event to the host activity if that
 * activity also implements GoogleDirectionsInterface. Without GPS it only marks and zooms to the
 * place; without network it only shows a message.
 */
package app.torlenix.congregation.fragments;

import android.os.Bundle;
import android.widget.Toast;

import app.torlenix.congregation.R;
import app.torlenix.congregation.controllers.CongregationManager;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.utils.UtilsMapFragment;
import app.torlenix.utils.controllers.UtilsLocationManager;
import app.torlenix.utils.models.GoogleDirectionsInterface;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

public class DirectionsFragment extends UtilsMapFragment implements GoogleDirectionsInterface {

    protected CongregationManager mMgr;
    private NetLibController netController;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get networking utils
        netController = NetLibController.getInstance(getActivity());

        // get the event location
        Bundle b = getActivity().getIntent().getExtras();
        String name = b.getString("address");
        // A missing coordinate defaults to 0, so extras without "lat" and "lng" put the place at
        // latitude 0, longitude 0.
        double lat = b.getDouble("lat", 0);
        double lng = b.getDouble("lng", 0);
        LatLng eventLocation = new LatLng(lat, lng);

        if (netController.isNetworkAvailable())
        {
            UtilsLocationManager locMgr = UtilsLocationManager.getInstance(getActivity());

            if (locMgr.isGPSEnabled())
            {
                addMyLocationMarker();
                zoomToMyLocation();
                Toast.makeText(getActivity(), R.string.getDirections, Toast.LENGTH_SHORT).show();

                //Get directions
                String userAgent = CongregationManager.get().getUserAgent();
                // Passing this makes directionsReady below the completion callback for the route
                // request.
                plotDirections(name, eventLocation, userAgent, this);
            }
            else
            {
                Toast.makeText(getActivity(), R.string.yourLocationNotAvail, Toast.LENGTH_SHORT).show();

                // plot at the event location instead
                addMarker(eventLocation, name);
                zoomToLocation(eventLocation);
            }
        }
        else
        {
            // directions need a network connection
            Toast.makeText(getActivity(), R.string.noNetworkMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached through GoogleDirectionsInterface once plotDirections finishes. An invalid route
     * only produces a toast, and the host activity is not notified.
     */
    @Override
    public void directionsReady()
    {
        // callback to let us know that we have directions
        if (isRouteValid())
        {
            Toast.makeText(getActivity(), R.string.plotDirections, Toast.LENGTH_SHORT).show();

            // zoom to line
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(getBounds(), 40));

            // line up the route
            plotSteps();

            // the hosting screen lists the steps
            if (getActivity() instanceof GoogleDirectionsInterface)
                ((GoogleDirectionsInterface) getActivity()).directionsReady();
        }
        else
        {
            Toast.makeText(getActivity(), R.string.invalidRoute, Toast.LENGTH_SHORT).show();
        }
    }
}
