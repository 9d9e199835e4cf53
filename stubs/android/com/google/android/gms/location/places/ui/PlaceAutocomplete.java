// Stand-in for Google Play services' place picker (com.google.android.gms.location.places.ui), which
// is not served and needs Play services: the picker here is PlaceAutocompleteActivity, which looks
// the typed text up with Android's Geocoder.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    static final String EXTRA_ADDRESS = "place_address", EXTRA_LAT = "place_lat", EXTRA_LNG = "place_lng",
            EXTRA_STATUS = "place_status";

    public static Place getPlace(Context context, Intent data) {
        return new Place(data.getStringExtra(EXTRA_ADDRESS),
                new LatLng(data.getDoubleExtra(EXTRA_LAT, 0), data.getDoubleExtra(EXTRA_LNG, 0)));
    }

    public static Status getStatus(Context context, Intent data) {
        return new Status(data == null ? 16 : data.getIntExtra(EXTRA_STATUS, 16), null);
    }

    public static class IntentBuilder {
        public IntentBuilder(int mode) {
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException,
                GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }
}
