// Stand-in for Assent's AssentActivity (com.afollestad.assent), served only as a pre-androidx build:
// an androidx AppCompatActivity that hands permission answers to the waiting AssentCallback.
package com.afollestad.assent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

public class AssentActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        Assent.activity = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AssentCallback callback = Assent.pending.remove(requestCode);
        if (callback != null) callback.onPermissionResult(new PermissionResultSet(permissions, grantResults));
    }
}
