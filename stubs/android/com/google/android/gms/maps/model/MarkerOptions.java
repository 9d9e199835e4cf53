// Stand-in for Google Maps (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

/**
 * Keeps neither the icon nor the position, whereas Google Maps' options store both for the marker.
 */
public final class MarkerOptions {
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        return this;
    }
}
