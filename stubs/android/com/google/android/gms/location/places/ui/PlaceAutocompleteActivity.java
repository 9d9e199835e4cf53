// Stand-in for Google Play services' place picker screen: the user types a place, Android's Geocoder
// finds it, and the place goes back to the caller; nothing found leaves the screen open with a note.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public class PlaceAutocompleteActivity extends Activity {
    EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setHint("Search a place");
        Button search = new Button(this);
        search.setText("Search");
        search.setOnClickListener(v -> search());
        layout.addView(query);
        layout.addView(search);
        setContentView(layout);
    }

    void search() {
        try {
            List<Address> found = new Geocoder(this).getFromLocationName(query.getText().toString(), 1);
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                setResult(RESULT_OK, new Intent()
                        .putExtra(PlaceAutocomplete.EXTRA_ADDRESS, address.getAddressLine(0) != null
                                ? address.getAddressLine(0) : query.getText().toString())
                        .putExtra(PlaceAutocomplete.EXTRA_LAT, address.getLatitude())
                        .putExtra(PlaceAutocomplete.EXTRA_LNG, address.getLongitude())
                        .putExtra(PlaceAutocomplete.EXTRA_STATUS, 0));
                finish();
                return;
            }
        } catch (IOException e) {
            // A Geocoder I/O error is only logged and ends like a failed search, whereas Play
            // services' picker returns RESULT_ERROR, so the caller never gets an error result
            // here.
            e.printStackTrace();
        }
        Toast.makeText(this, "No place found", Toast.LENGTH_LONG).show();
    }
}
