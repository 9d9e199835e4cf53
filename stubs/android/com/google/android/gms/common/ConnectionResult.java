// Stand-in for Google Play services (com.google.android.gms.common), which works only through the
// Play services app that this host lacks: the outcome of a failed connection, which never fails here.
package com.google.android.gms.common;

public class ConnectionResult {
}
