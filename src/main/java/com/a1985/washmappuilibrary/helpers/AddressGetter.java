package com.a1985.washmappuilibrary.helpers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * Turns a position into the first line of its address.
 */
public class AddressGetter {
    static final String NO_ADDRESS = "pin location";

    /**
     * Geocodes on the calling thread. With no result, or a geocoder error, the plain NO_ADDRESS text
     * is returned.
     */
    public static String loadAddress(Context context, LatLng latLng) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return NO_ADDRESS;
    }
}
