/*
 * Shows one job passed in as the JSON string extra "jobJSON": customer, vehicle, package, address
 * note, a static map of the job location and a street address. onCreate parses the JSON and fills
 * the views in order, so a missing key throws JSONException and leaves every later view unfilled.
 * The map image then loads through Picasso behind its own dialog. loadAddress reverse-geocodes the
 * location off the main thread and writes the result into the address view when done.
 */
package com.norrivo.washmappagent;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.a1985.washmappuilibrary.NorrivoCircleImageView;
import com.a1985.washmappuilibrary.NorrivoCompactRate;
import com.a1985.washmappuilibrary.NorrivoProgressDialog;
import com.a1985.washmappuilibrary.NorrivoTextView;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends AppCompatActivity {

    NorrivoCircleImageView vehicleImage;
    ImageView mapImage;
    NorrivoTextView vehicleName,vehicleNumberPlate,vehicleColor,vehicleYear,vehicleVIN,userName,userEmail,washName,washDescription,washPrice,locationNote,orderAddress;
    private static final String TAG = "OrderDetailsActivity";
    NorrivoCompactRate userRating;
    NorrivoCircleImageView userPhoto;
    ImageView washImage;
    String jobID;
    /**
     * progressDialog spans only the synchronous parsing in onCreate; mapLoadDialog stays up until
     * Picasso reports the map loaded or failed.
     */
    NorrivoProgressDialog progressDialog,mapLoadDialog;
    HashMap<String,String> headers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        vehicleImage = findViewById(R.id.od_vehicle_image);
        vehicleName = findViewById(R.id.od_vehicle_name);
        vehicleNumberPlate = findViewById(R.id.od_vehicle_numberplate);
        vehicleColor = findViewById(R.id.od_vehicle_color);
        vehicleYear = findViewById(R.id.od_vehicle_year);
        vehicleVIN = findViewById(R.id.od_vehicle_vin);
        userName = findViewById(R.id.od_user_name);
        userEmail = findViewById(R.id.od_user_email);
        userRating = findViewById(R.id.od_user_rating);
        userPhoto = findViewById(R.id.od_user_photo);
        washName = findViewById(R.id.od_wash_name);
        washDescription = findViewById(R.id.od_wash_description);
        washPrice = findViewById(R.id.od_wash_price);
        washImage = findViewById(R.id.od_wash_image);
        mapImage = findViewById(R.id.od_static_map);
        locationNote = findViewById(R.id.od_location_note);
        orderAddress = findViewById(R.id.od_address);

        washName.setFont("fonts/AmeliaRounded-Bold.ttf");
        vehicleName.setFont("fonts/AmeliaRounded-Bold.ttf");

        jobID = getIntent().getStringExtra("jobID");
        // The saved "agent-session" value becomes the Session-Token header; it is null when no
        // session was stored.
        headers.put("Session-Token",PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("agent-session",null));
        progressDialog = new NorrivoProgressDialog(this);
        progressDialog.setMessage("Loading...");
        mapLoadDialog = new NorrivoProgressDialog(this);
        mapLoadDialog.setMessage("Loading Map");

        progressDialog.show();
        try {
            // The sub-objects customer_details, vehicle_details and package_details are all
            // required, since getJSONObject throws if one is missing.
            JSONObject orderDetails = new JSONObject(getIntent().getStringExtra("jobJSON"));
            JSONObject userDetails = orderDetails.getJSONObject("customer_details");
            JSONObject vehicleDetails = orderDetails.getJSONObject("vehicle_details");
            JSONObject washDetails = orderDetails.getJSONObject("package_details");

            Log.e("ORDER_DETAILS",orderDetails.toString());
            // getString throws when address_note is absent, so a job without that key stops here,
            // before any view is filled.
            Log.e("ADDRESS_NOTE", orderDetails.getString("address_note"));


            //User Details
            JSONObject userPhotoObject =  userDetails.getJSONObject("photo");
            // As in the order list, a customer without a photo (empty image_url) is not downloaded.
            if (!userPhotoObject.getString("image_url").equals("")) {
                userPhoto.downloadImage(userPhotoObject.getString("image_url"));
            }
            userName.setText(userDetails.getString("name"));
            userEmail.setText(userDetails.getString("email"));
            userRating.setRatingText(userDetails.getString("avg_rating"));

            //Vehicle Details
            vehicleName.setText(vehicleDetails.getString("model"));
            // Unlike the customer photo, the vehicle photo is downloaded without checking for an
            // empty URL.
            vehicleImage.downloadImage(vehicleDetails.getString("photo"));
            vehicleNumberPlate.setText(vehicleDetails.getString("numberplate"));
            vehicleColor.setText(vehicleDetails.getString("color"));
            vehicleYear.setText(vehicleDetails.getString("year"));

            vehicleVIN.setText(vehicleDetails.getString("vin"));

            //Wash Details
            washName.setText(washDetails.getString("summary"));
            washDescription.setText(washDetails.getString("description"));
            washPrice.setText(washDetails.getString("formatted_price"));
            // An empty address note is replaced with a fixed placeholder text; any other value is
            // shown as it is.
            locationNote.setText(orderDetails.getString("address_note").equals("")?"No Address Note Mentioned":orderDetails.getString("address_note"));
            mapLoadDialog.show();
            // "location" is a JSON array; stripping the brackets leaves "lat,lng"
            String staticMap = "https://maps.googleapis.com/maps/api/staticmap?center="+orderDetails.getString("location").substring(1,orderDetails.getString("location").length()-1)+"&zoom=15&size=1400x400&markers=color:blue%7C"+orderDetails.getString("location").substring(1,orderDetails.getString("location").length()-1)+"&key=YOUR_GOOGLE_MAPS_API_KEY";
            Log.d(TAG, "onResponse: === static map == "+staticMap);
            // Both callbacks dismiss the dialog, so a failed map download does not leave it on
            // screen.
            Picasso.get().load(staticMap).fit().into(mapImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    mapLoadDialog.dismiss();
                }

                @Override
                public void onError(Exception e) {
                    mapLoadDialog.dismiss();
                }
            });
            // Any package code other than "premium" gets the standard icon, unknown codes
            // included.
            if (washDetails.getString("code").equals("premium")){
                washImage.setImageResource(R.drawable.ic_premium_big_blue);
            }else {
                washImage.setImageResource(R.drawable.ic_standard_big_blue);
            }


            // Here location is read as a real array: for ["59.33","18.06"], index 0 parses to
            // latitude 59.33 and index 1 to longitude 18.06.
            double lat = Double.parseDouble(orderDetails.getJSONArray("location").getString(0));
            Log.e("LATITUDE", orderDetails.getJSONArray("location").getString(0));
            double lon = Double.parseDouble(orderDetails.getJSONArray("location").getString(1));
            Log.e("LONGITUDE", orderDetails.getJSONArray("location").getString(1));
            // The LatLng overload geocodes off the main thread, so the screen does not wait for it.
            loadAddress(new LatLng(lat,lon));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Dismissed as soon as the synchronous work ends, whether or not parsing succeeded; the
        // map and address may still be loading.
        progressDialog.dismiss();

    }

    /**
     * Runs the Geocoder in an AsyncTask and sets the result on orderAddress from onPostExecute,
     * which runs on the main thread. The result is the first match's address lines joined with no
     * separator, "pin Location" when there is no match, or an empty string when the lookup throws
     * IOException.
     */
    private void loadAddress(final LatLng latLng){
        new AsyncTask<Void,Void,String>(){
            @Override
            protected String doInBackground(Void... voids) {
                String returnedAddress = "";
                Geocoder geocoder = new Geocoder(getApplicationContext());
                try {
                    List<Address> addresses = geocoder.getFromLocation(latLng.latitude,latLng.longitude,1);
                    if (addresses.size() > 0) {
                        Address address = addresses.get(0);
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            returnedAddress += address.getAddressLine(i);
                        }
                        Log.e("GEOCODER", returnedAddress);

                    }else{
                        returnedAddress = "pin Location";
                    }
                } catch (IOException e)
                {

                }
                return returnedAddress;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                orderAddress.setText(s);
            }
        }.execute();
  }

    /**
     * Closes this screen, returning to the one that opened it.
     */
    public void goBack(View view) {
        finish();
    }


}
