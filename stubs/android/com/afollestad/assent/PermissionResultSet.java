// Stand-in for Assent (com.afollestad.assent), served only as a pre-androidx build: the answers to
// one permission request.
package com.afollestad.assent;

public class PermissionResultSet {
    public final String[] permissions;
    public final int[] grantResults;

    PermissionResultSet(String[] permissions, int[] grantResults) {
        this.permissions = permissions;
        this.grantResults = grantResults;
    }
}
