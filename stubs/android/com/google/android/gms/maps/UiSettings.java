// Stand-in for Google Maps (com.google.android.gms.maps): the map's own controls.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
