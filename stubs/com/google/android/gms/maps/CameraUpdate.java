/*
 * Stand-in for Google Maps for Android (a renderer that no registry serves here): only the members
 * the app calls. It draws no map; it keeps what the app puts on it so the screen and tests read it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /** Null where the update keeps the current value. */
    final LatLng target;
    final Float zoom;
    final LatLngBounds bounds;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
