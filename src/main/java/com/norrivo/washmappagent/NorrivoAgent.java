/*
 * Application entry point that installs MultiDex once the base context is attached, so classes in
 * secondary dex files can be loaded.
 */
package com.norrivo.washmappagent;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class NorrivoAgent extends MultiDexApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
