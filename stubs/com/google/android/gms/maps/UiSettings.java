/*
 * Stand-in for Google Maps for Android (a renderer that no registry serves here): only the members
 * the app calls. It draws no map; it keeps what the app puts on it so the screen and tests read it.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setZoomGesturesEnabled(boolean enabled) { }

    public void setMyLocationButtonEnabled(boolean enabled) { }

    public void setCompassEnabled(boolean enabled) { }
}
