// Stand-in for Google Maps (com.google.android.gms.maps), which needs Play services.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
