// Stand-in for Google Play services (com.google.android.gms.common): thrown where Play services are
// missing; never here, where the place picker is Android's own.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
