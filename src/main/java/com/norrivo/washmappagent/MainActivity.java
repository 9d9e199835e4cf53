/*
 * Runs the agent's map screen. After a one-second delay it sets up the nav menu, the map and the
 * search bar. onMapReady then builds the Google API client: its connection gives a first fix, and
 * its settings check starts periodic location updates. Each update posts a ping, and each camera
 * stop posts the latLng field as the current location and redraws one marker there. On every
 * resume, three GET requests load the profile (which subscribes to the agent's channel), any
 * accepted or started job, and any pending rating. All requests share the headers map, and both
 * location posts share params.
 */
package com.norrivo.washmappagent;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.a1985.washmappuilibrary.NorrivoCircleImageView;
import com.a1985.washmappuilibrary.NorrivoCompactRate;
import com.a1985.washmappuilibrary.NorrivoMainActivity;
import com.a1985.washmappuilibrary.NorrivoSearchBar;
import com.a1985.washmappuilibrary.NorrivoTextView;
import com.a1985.washmappuilibrary.helpers.AddressGetter;
import com.a1985.washmappuilibrary.helpers.RequestSingleton;
import com.a1985.washmappuilibrary.helpers.NorrivoAgentPusherHelper;
import com.a1985.washmappuilibrary.helpers.NorrivoRequest;
import com.a1985.washmappuilibrary.helpers.NorrivoUrlBuilder;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.norrivo.washmappagent.utils.CommonUtil;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only LocationListener is declared here; the map, connection, settings-result and camera
 * callbacks overridden below, and the `this` passed as their listener, rely on types that
 * NorrivoMainActivity supplies.
 */
public class MainActivity extends NorrivoMainActivity implements LocationListener {

    private final static String TAG = "MainActivity";


    /**
     * Null until a location fix, resetMarker or a picked place sets it; onCameraIdle posts whatever
     * this holds.
     */
    LatLng latLng;
    GoogleMap myMap;
    ImageView markerPin;
    Location myLocation;
    Address currentAddress;
    GoogleApiClient mGoogleClient;
    NorrivoSearchBar mySearchBar;
    LocationRequest mLocationRequest;
    /**
     * Request headers shared by every call in this class; filled once in onCreate with the stored
     * session token, which is null if none was saved.
     */
    HashMap<String, String> headers = new HashMap<>();

    NorrivoTextView companyName;
    NorrivoCircleImageView agentPhoto;
    NorrivoCircleImageView companyPhoto;
    NorrivoCompactRate agentRating;

    Channel channel;

    Geocoder address;

    ProgressBar mProgressBarMA;
    /**
     * Set only when a profile response is parsed; until then it stays null, and both the logout
     * item and webSocketSubscribe read it.
     */
    String myChannel;
    /**
     * Shared by the ping and current-location posts; each overwrites lat and lng just before
     * building its request.
     */
    HashMap<String, String> params = new HashMap<>();
    SharedPreferences preferences;


    /**
     * Matched in onActivityResult to tell a place-search result from a location-settings
     * resolution.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 29876;
    int REQUEST_CHECK_SETTINGS = 20293;


    Pusher pusher;

    private String addressString = "pin location";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomContent(R.layout.activity_main);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        // Read only here, so a session stored after this activity is created is not sent until it
        // is created again.
        headers.put("Session-Token", preferences.getString("agent-session", null));

        mySearchBar = findViewById(R.id.main_search_bar);
        companyName = findViewById(R.id.agent_company_name);
        companyPhoto = findViewById(R.id.agent_company_photo);
        agentPhoto = findViewById(R.id.agent_agent_photo);
        agentRating = findViewById(R.id.agent_agent_rating);
        mProgressBarMA = findViewById(R.id.progressBarMA);

        markerPin = findViewById(R.id.location_pin);

        // Hidden again by onConnected when it has a fix, by either outcome of getProfile, or by
        // the sign-out response.
        mProgressBarMA.setVisibility(View.VISIBLE);


        // Set up the menu, map and search bar after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setNavMenuFromXML(R.menu.agent_menu);

                // getMapAsync leads to onMapReady, which builds and connects the location client,
                // so nothing location-related starts before this delayed block runs.
                MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(MainActivity.this);

                // The end icon recenters only once a fix exists; before the first fix a tap does
                // nothing.
                mySearchBar.endImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (myLocation != null) {
                            resetMarker(myLocation);
                        }
                    }
                });

                // The start icon and the search text both open place search.
                mySearchBar.startImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchPlaces();
                    }
                });

                mySearchBar.searchText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchPlaces();
                    }
                });

                // Crashlytics is started here, just before logUser attaches identity details to
                // crash reports.
                Fabric.with(MainActivity.this, new Crashlytics(), new CrashlyticsNdk());

                logUser();

            }
        }, 1000);


    }

    /**
     * Uses the session token as the user identifier and the stored agent name as both email and
     * name; either is null if the key is absent.
     */
    private void logUser(){
        Crashlytics.setUserIdentifier(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("agent-session", null));
        Crashlytics.setUserEmail(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("agent-name", null));
        Crashlytics.setUserName(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("agent-name", null));
    }

    /**
     * Checks each known item id in turn. The map item restarts this screen and clears the task,
     * and logout drops the push interest and signs out. Every item, known or not, still goes on to
     * the superclass handler.
     */
    @Override
    public boolean handleMenuEvents(MenuItem menuItem) {

        if (menuItem.getItemId() == R.id.agent_map) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finishAffinity();

        }


        if (menuItem.getItemId() == R.id.agent_orders) {

            startActivity(new Intent(getApplicationContext(), OrderHistoryActivity.class));

        }

        if (menuItem.getItemId() == R.id.agent_help) {

            startActivity(new Intent(getApplicationContext(), HelpActivity.class));

        }


        if (menuItem.getItemId() == R.id.agent_logout){
            // myChannel is still null here if no profile response has been parsed.
            CommonUtil.removePusherPushNotificationInterest(myChannel);
            callWebServiceSignOut();
        }

        return super.handleMenuEvents(menuItem);


    }


    /**
     * Listens for new_wash_request on the agent's channel and opens the accept screen with the raw
     * event data as the wash-info extra; called after each successful profile parse, so once per
     * resume.
     */
    private void webSocketSubscribe() {

        NorrivoAgentPusherHelper.pusherChannel("new_wash_request", myChannel, data -> {
            Log.d(TAG, "webSocketSubscribe: new_wash_request -- PUSHER-DATA === " + data);



            Intent sendIntent = new Intent(getApplicationContext(), AcceptWashActivity.class);

            sendIntent.putExtra("wash-info", data);

            startActivity(sendIntent);

        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A picked place sets latLng and animates to zoom 18 over 2000 ms; when the animation
        // stops, onCameraIdle posts the place's coordinates.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                Place place = PlaceAutocomplete.getPlace(this, data);
                // This address stays only until the camera stops, when onCameraIdle replaces the
                // text with the address looked up for the same point.
                mySearchBar.searchText.setText(place.getAddress());
                latLng = place.getLatLng();
                myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 18), 2000, null);

            } else {

                Status status = PlaceAutocomplete.getStatus(this, data);

            }
        }

        // RESULT_OK from the settings dialog starts updates the same way the SUCCESS branch of
        // onResult does.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == RESULT_OK) {

                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleClient, mLocationRequest, this);

            }
        }

    }

    /**
     * Only the last known location is read here, and no request is sent from this method. It sets
     * latLng and moves the camera to zoom 13 without animation, so the camera stop that follows
     * lets onCameraIdle post this point. With no last location, the progress bar stays up until
     * another callback hides it.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleClient);
        if (myLocation != null) {
            // Removes the marker left by an earlier camera stop.
            myMap.clear();

            latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
            mProgressBarMA.setVisibility(View.GONE);
        }


    }

    @Override
    public void onConnectionSuspended(int i) {


    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("APIS", connectionResult.toString());
    }

    /**
     * The location client is built only here, so onStart skips reconnecting until the map has
     * loaded once.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        myMap = googleMap;

        myMap.setMyLocationEnabled(true);
        // The built-in button is hidden; the search bar's end icon recenters instead.
        myMap.getUiSettings().setMyLocationButtonEnabled(false);
        myMap.setOnCameraMoveListener(this);
        myMap.setOnCameraIdleListener(this);

        buildGoogleApiClient();
        mGoogleClient.connect();
    }

    /**
     * enableAutoManage binds the client to this activity, and onMapReady also calls connect after
     * this returns. The settings check result is delivered to onResult.
     */
    @Override
    protected synchronized void buildGoogleApiClient() {
        mGoogleClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();

        mLocationRequest = new LocationRequest();
        // Updates are asked for every 5000 ms and accepted no faster than every 3000 ms, at
        // balanced power accuracy.
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(3000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleClient, builder.build());
        result.setResultCallback(this);

    }

    /**
     * Runs whenever a camera move ends, including the animated ones from resetMarker and place
     * search. The position sent and drawn is the field latLng, not the camera target; before the
     * first fix or place there is none.
     */
    @Override
    public void onCameraIdle() {
        if (latLng == null) return;
        // Writes whatever AddressGetter.loadAddress returns for latLng into the search text,
        // replacing any place-search address.
        mySearchBar.searchText.setText(AddressGetter.loadAddress(getApplicationContext(), latLng));

        params.put("lat", String.valueOf(latLng.latitude));
        params.put("lng", String.valueOf(latLng.longitude));

        // Camera stops post to the current-location endpoint, while location updates post to ping.
        String url = NorrivoUrlBuilder.baseUrl + "api/v1/agent/me/location/current";


        CommonUtil.logDebug("MainActivity", url, "POST", params, headers);

        NorrivoRequest request = new NorrivoRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("MainActivity", " == response == " + response);
                Log.e("AGENT-LOC", response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages("MainActivity", error);
            }
        }, headers, params);

        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
        // Clearing first keeps a single marker, at latLng, drawn while the request is still
        // pending.
        myMap.clear();
        myMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_marker)).position(latLng));
    }

    @Override
    public void onCameraMove() {

    }

    /**
     * SUCCESS starts updates at once. RESOLUTION_REQUIRED shows the system dialog and resumes in
     * onActivityResult under REQUEST_CHECK_SETTINGS. Any other status, or a failed dialog launch,
     * leaves updates off until onStart checks again.
     */
    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {

        final Status status = locationSettingsResult.getStatus();
        final LocationSettingsStates locationSettingsStates = locationSettingsResult.getLocationSettingsStates();

        switch (status.getStatusCode()) {

            case LocationSettingsStatusCodes.SUCCESS:

                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleClient, mLocationRequest, this);

                break;

            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                try {

                    status.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS);

                } catch (IntentSender.SendIntentException e) {

                }

                break;

        }


    }

    /**
     * Each update replaces latLng without moving the camera, so the next camera stop posts the
     * agent's position rather than a place picked earlier. With a 5000 ms interval, a picked place
     * is overwritten within seconds.
     */
    @Override
    public void onLocationChanged(Location location) {

        myLocation = location;

        latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());


        // These values overwrite the ones left by onCameraIdle.
        params.put("lat", String.valueOf(myLocation.getLatitude()));
        params.put("lng", String.valueOf(myLocation.getLongitude()));

        String url = NorrivoUrlBuilder.baseUrl + "api/v1/agent/me/ping";


        CommonUtil.logDebug("MainActivity", url, "POST", params, headers);

        NorrivoRequest request = new NorrivoRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("MainActivity", " == response == " + response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages("MainActivity", error);
            }
        }, headers, params);

        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);


    }

    /**
     * onStop's disconnect drops the location updates, so a return reconnects and, through the
     * settings check in onResult, asks for them again. The client is null until onMapReady.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleClient != null) {
            mGoogleClient.connect();
            LocationServices.SettingsApi.checkLocationSettings(mGoogleClient,
                    new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest).build()).setResultCallback(this);
        }
    }

    @Override
    protected void onStop() {
        // The client is null only if the map never became ready.
        if (mGoogleClient != null)
            mGoogleClient.disconnect();
        super.onStop();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Builds the autocomplete intent and starts it from a new background thread; the pick comes
     * back through onActivityResult. If Play services is missing or needs repair, no screen opens.
     */
    void launchPlaces() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .build(MainActivity.this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException e) {


                } catch (GooglePlayServicesNotAvailableException e) {

                }

            }
        }).start();

    }

    /**
     * latLng is set before the 2000 ms animation to zoom 13, so the camera stop at its end posts
     * this fix.
     */
    void resetMarker(Location location) {
        Log.e("LAUNCH", "resetMarker");
        latLng = new LatLng(location.getLatitude(), location.getLongitude());
        myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13), 2000, null);
    }


    /**
     * Runs the three requests on every resume, including a return from the screens they open.
     * Responses can arrive in any order, and the job and rating checks can each start another
     * activity.
     */
    @Override
    protected void onResume() {

        getProfile();

        getAcceptedJob();

        getRatingPending();

        super.onResume();
    }


    /**
     * Success and failure end the same way: the stored session is removed and the splash screen
     * replaces the whole task, so logout completes on the device even when the server call fails.
     */
    private void callWebServiceSignOut() {

        mProgressBarMA.setVisibility(View.VISIBLE);

        String url = NorrivoUrlBuilder.baseUrl + "api/v1/agent/me/signout";

        CommonUtil.logDebug("MainActivity", url, "POST", null, headers);

        NorrivoRequest request = new NorrivoRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("MainActivity", " == response == " + response);
                mProgressBarMA.setVisibility(View.GONE);


                // Only the session key is removed, unlike the refused-profile path, which clears
                // every preference.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("agent-session").apply();
                startActivity(new Intent(getApplicationContext(), SplashActivity.class));
                finishAffinity();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                CommonUtil.showNetworkErrorMessages("MainActivity", error);

                mProgressBarMA.setVisibility(View.GONE);
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("agent-session").apply();
                startActivity(new Intent(getApplicationContext(), SplashActivity.class));
                finishAffinity();


            }
        }, headers, null);

        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);


    }

    /**
     * A refused session clears all preferences and returns to the landing screen; any other
     * network error keeps the agent here. A JSON error is only printed, which leaves no channel
     * subscription.
     */
    private void getProfile() {

        String url = NorrivoUrlBuilder.baseUrl + "api/v1/agent/me/profile";

        CommonUtil.logDebug("MainActivity", url, "GET", null, headers);

        NorrivoRequest request = new NorrivoRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("MainActivity", " == response == " + response);

                try {

                    // Fields are applied in order, so a missing key keeps those already set and
                    // skips everything after it.
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("payload");

                    Log.e("AGENT_PAYLOAD", jsonObject.toString());

                    JSONObject jsonCompany = jsonObject.getJSONObject("company");

                    companyName.setText(jsonCompany.getString("name"));
                    companyPhoto.downloadImage(jsonCompany.getJSONObject("photo").getString("image_url"), R.mipmap.ic_profile_blue);


                    // The agent's photo URL feeds both the nav icon and the agent photo.
                    setNavIcon(jsonObject.getJSONObject("photo").getString("image_url"));

                    agentPhoto.downloadImage(jsonObject.getJSONObject("photo").getString("image_url"), R.mipmap.ic_profile_blue);

                    agentRating.setRatingText(jsonObject.getString("avg_rating"));

                    setNavDescription(jsonObject.getString("email"));

                    setNavTitle(jsonObject.getString("name"));

                    myChannel = jsonObject.getString("my_channel");

                    // Both the push interest and the socket listener use the channel name from the
                    // payload.
                    CommonUtil.subscribePusherPushNotification(myChannel);
                    webSocketSubscribe();


                    mProgressBarMA.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressBarMA.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                CommonUtil.showNetworkErrorMessages("MainActivity", error);

                mProgressBarMA.setVisibility(View.GONE);
                // A failed connection or timeout keeps the session; the next resume tries again.
                if (!(error instanceof AuthFailureError)) return;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().clear().apply();
                startActivity(new Intent(getApplicationContext(), MainLandingActivity.class));
                finishAffinity();

            }
        }, headers, null);

        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);


    }

    /**
     * Reopens a job in progress. ACCEPTED opens navigation with the payload's location string as
     * the destination extra, and STARTED opens the progress screen; any other status keeps the
     * map. A missing payload or status throws JSONException, which is only printed.
     */
    private void getAcceptedJob() {


        String url = NorrivoUrlBuilder.baseUrl + "api/v1/agent/me/job/status";

        CommonUtil.logDebug("MainActivity", url, "GET", null, headers);

        NorrivoRequest request = new NorrivoRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("MainActivity", " == response == " + response);
                Log.e("ACCEPTED_JOB", response);

                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("payload");


                    if (jsonObject.getString("status").equals("ACCEPTED")) {

                        Intent intent = new Intent(getApplicationContext(), WashNavActivity.class);
                        intent.putExtra("destination", jsonObject.getString("location"));
                        startActivity(intent);

                    }
                    else if (jsonObject.getString("status").equals("STARTED")) {
                        startActivity(new Intent(getApplicationContext(), WashProgressActivity.class));
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                CommonUtil.showNetworkErrorMessages("MainActivity", error);


            }
        }, headers, null);

        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);

    }


    /**
     * Any payload carrying an id opens the rating screen for that job id. No status is checked,
     * and a missing payload or id is only printed and keeps the map.
     */
    private void getRatingPending() {


        String url = NorrivoUrlBuilder.baseUrl + "api/v1/agent/me/job/rating-pending";

        CommonUtil.logDebug("MainActivity", url, "GET", null, headers);

        NorrivoRequest request = new NorrivoRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("MainActivity", " == response == " + response);
                Log.e("RATING-PENDING", response);

                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("payload");

                    Intent intent = new Intent(getApplicationContext(), RateWashActivity.class);
                    intent.putExtra("job-id", jsonObject.getString("id"));
                    startActivity(intent);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                CommonUtil.showNetworkErrorMessages("MainActivity", error);


            }
        }, headers, null);

        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);

    }

}
