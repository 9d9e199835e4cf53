package com.norrivo.washmappagent;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** A device geocoder that knows one place, for the screens that look places up. */
@Implements(Geocoder.class)
public class KnownPlaces {
    static final double LAT = 37.8024, LNG = -122.4058;
    static final String ADDRESS = "Coit Tower, San Francisco";
    /** Whether a screen looked a position up on the main thread, where a network lookup blocks it. */
    static boolean askedOnTheMainThread;

    private static List<Address> place() {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, ADDRESS);
        address.setLatitude(LAT);
        address.setLongitude(LNG);
        return Collections.singletonList(address);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        return name.contains("Coit") ? place() : Collections.emptyList();
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
        askedOnTheMainThread |= Looper.myLooper() == Looper.getMainLooper();
        return Math.abs(latitude - LAT) < 0.001 && Math.abs(longitude - LNG) < 0.001 ? place() : Collections.emptyList();
    }
}
