// Stand-in for Google Play services (com.google.android.gms.common): thrown where Play services are
// in need of repair; never here, where the place picker is Android's own.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
