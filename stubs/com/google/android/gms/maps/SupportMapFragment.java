/*
 * Stand-in for Google Maps for Android (a renderer that no registry serves here): only the members
 * the app calls. It draws no map; it keeps what the app puts on it so the screen and tests read it.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setBackgroundColor(Color.rgb(220, 235, 210));
        view.setTextColor(Color.BLACK);
        view.setPadding(16, 16, 16, 16);
        mMap = new GoogleMap(view);
        view.setText("Map");
        return view;
    }

    /** Null until the fragment's view is made. */
    public final GoogleMap getMap() {
        return mMap;
    }
}
