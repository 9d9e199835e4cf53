package com.norrivo.washmappagent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Leads the agent to an accepted job. The "destination" extra is "lat,lng" (the ETA's
 * destination_coordinates) or "[lat,lng]" (a job's location); it is marked on the map. On arrival
 * the agent goes on to the before photo of the active job.
 */
public class WashNavActivity extends Activity implements OnMapReadyCallback {
    private static final String TAG = "WashNavActivity";
    LatLng destination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wash_nav);

        String extra = getIntent().getStringExtra("destination");
        try {
            String[] latLng = extra.replaceAll("[\\[\\]\\s]", "").split(",");
            destination = new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
        } catch (NullPointerException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // Without a destination the map stays unmarked; the agent can still go on.
            Log.e(TAG, "no destination in " + extra);
        }

        ((MapFragment) getFragmentManager().findFragmentById(R.id.nav_map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (destination != null) {
            googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_marker)).position(destination));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(destination, 15));
        }
    }

    /**
     * Called from the layout once the agent is at the car.
     */
    public void arrived(View view) {
        Intent intent = new Intent(getApplicationContext(), BeforePicActivity.class);
        intent.putExtra("job-id", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("active-job-id", null));
        startActivity(intent);
        finish();
    }
}
