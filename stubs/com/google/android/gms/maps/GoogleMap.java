/*
 * Stand-in for Google Maps for Android (a renderer that no registry serves here): only the members
 * the app calls. It draws no map; it keeps what the app puts on it so the screen and tests read it.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
    private final List<PolylineOptions> mPolylines = new ArrayList<PolylineOptions>();
    private final TextView mView;
    private LatLng mTarget;
    private float mZoom;
    private LatLngBounds mBounds;
    private boolean mMyLocationEnabled;
    private int mMapType = 1;

    GoogleMap(TextView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
        show();
    }

    public void addPolyline(PolylineOptions options) {
        mPolylines.add(options);
        show();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) mTarget = update.target;
        if (update.zoom != null) mZoom = update.zoom;
        if (update.bounds != null) mBounds = update.bounds;
        show();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }

    public List<PolylineOptions> getPolylines() {
        return mPolylines;
    }

    public LatLng getCameraTarget() {
        return mTarget;
    }

    public LatLngBounds getCameraBounds() {
        return mBounds;
    }

    /** Writes the map's content as text in place of a drawn map. */
    private void show() {
        StringBuilder sb = new StringBuilder("Map");
        for (MarkerOptions m : mMarkers) sb.append("\n\u25CF ").append(m.getTitle()).append(' ').append(m.getPosition());
        for (PolylineOptions p : mPolylines) sb.append("\nRoute: ").append(p.getPoints().size()).append(" points");
        if (mTarget != null) sb.append("\nCentre: ").append(mTarget).append(mBounds != null ? " (route bounds)" : " zoom " + mZoom);
        mView.setText(sb);
    }
}
