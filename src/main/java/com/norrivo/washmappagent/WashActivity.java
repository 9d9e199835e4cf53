/*
 * Shows the wash layout on creation and adds no logic or state of its own.
 */
package com.norrivo.washmappagent;

import android.app.Activity;
import android.os.Bundle;

public class WashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wash);
    }
}
