// Stand-in for Google Play services (com.google.android.gms.location): the states of the location
// providers; the app reads none of them.
package com.google.android.gms.location;

public class LocationSettingsStates {
}
