// Stand-in for Assent (com.afollestad.assent), served only as a pre-androidx build.
package com.afollestad.assent;

public interface AssentCallback {
    void onPermissionResult(PermissionResultSet result);
}
