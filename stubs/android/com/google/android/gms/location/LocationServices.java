// Stand-in for Google Play services (com.google.android.gms.location.LocationServices). The fused
// provider needs Play services, so here it answers from Android's own GPS provider, and the
// settings check answers from whether that provider is on.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static class FusedLocationProviderApi {
        public Location getLastLocation(GoogleApiClient client) {
            // Gives only the GPS provider's last fix, or null when it has none, where the fused
            // provider draws on every source.
            return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                           final LocationListener listener) {
            android.location.LocationListener platform = listener::onLocationChanged;
            // Updates come at fastestInterval with no minimum distance, interval and priority are
            // not passed on, and the result is always SUCCESS.
            manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fastestInterval, 0,
                    platform, Looper.getMainLooper());
            client.locationListeners.add(platform);
            return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS, null));
        }
    }

    public static class SettingsApi {
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                           LocationSettingsRequest request) {
            boolean gps = manager(client).isProviderEnabled(LocationManager.GPS_PROVIDER);
            Status status = gps
                    ? new Status(LocationSettingsStatusCodes.SUCCESS, null)
                    : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return new PendingResult<>(new LocationSettingsResult(status, new LocationSettingsStates()));
        }
    }
}
