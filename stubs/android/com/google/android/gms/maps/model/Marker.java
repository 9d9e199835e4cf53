// Stand-in for Google Maps (com.google.android.gms.maps.model): a marker placed on the map.
package com.google.android.gms.maps.model;

public final class Marker {
}
