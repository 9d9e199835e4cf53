/*
 * Sells agent-count subscriptions through Google Play in-app billing and records each purchase
 * with the company's backend. onCreate starts three flows that run in parallel: getAppleProducts
 * maps local SKUs to server product ids, the IabHelper setup queries owned purchases and SKU
 * prices, and a GET lists past transactions. When the buy button is pressed, buyAgent fetches the
 * company id to use as developer payload and launches the Play purchase flow. onActivityResult
 * passes the result back to the helper, and mPurchaseFinishedListener then POSTs the receipt and
 * price data. That POST reads productMap, priceMap and priceLocaleMap, so the earlier requests
 * must have filled them before a purchase finishes.
 */
package com.norrivo.washmappagent.auth;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.a1985.washmappuilibrary.NorrivoButton;
import com.a1985.washmappuilibrary.NorrivoProgressDialog;
import com.a1985.washmappuilibrary.NorrivoTextInput;
import com.a1985.washmappuilibrary.NorrivoTextView;
import com.a1985.washmappuilibrary.helpers.RequestSingleton;
import com.a1985.washmappuilibrary.helpers.NorrivoRequest;
import com.a1985.washmappuilibrary.helpers.NorrivoUrlBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.collect.HashBiMap;
import com.norrivo.washmappagent.OwnerMainActivity;
import com.norrivo.washmappagent.R;
import com.norrivo.washmappagent.payutil.IabHelper;
import com.norrivo.washmappagent.payutil.IabResult;
import com.norrivo.washmappagent.payutil.Inventory;
import com.norrivo.washmappagent.payutil.Purchase;
import com.norrivo.washmappagent.utils.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all billing state in fields shared by anonymous callbacks, so these fields change only on
 * the main thread as Volley and billing callbacks arrive.
 */
public class OwnerSubscribeActivity extends AppCompatActivity {
    // Debug tag, for logging
    String TAG = "GOOGLE_PLAY_BILLING";
    // The helper object
    IabHelper mHelper;
    /**
     * Filled by getPurchasedAgents from the inventory query. Nothing else in this class reads it.
     */
    ArrayList<Purchase> purchases = new ArrayList<>();
    /**
     * Holds only the Session-Token header. Every request in this class sends it.
     */
    HashMap<String, String> headers = new HashMap<>();
    /**
     * Reused for each purchase POST and cleared before it is refilled, so no values carry over
     * from an earlier purchase.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * Chosen agent count, 1 to 10, used as an index into AGENT_SKUS. It must stay unchanged from
     * buyAgent until the purchase listener runs, because the listener reads it again.
     */
    int selectedSKUIndex;
    String selectedSKU;
    /**
     * Company id from the profile response. verifyDeveloperPayload compares incoming purchases
     * against it.
     */
    String pendingDeveloperPayload;

    /**
     * Maps each local SKU to the server's product id. As a bimap it needs unique values, so a
     * repeated id under a different SKU makes put throw IllegalArgumentException.
     */
    HashBiMap<String, String> productMap = HashBiMap.create();
    /**
     * SKU to the Play price string with its first two characters removed. Filled by the inventory
     * listener.
     */
    HashMap<String, String> priceMap = new HashMap<>();
    /**
     * SKU to the currency code read from the SKU details JSON.
     */
    HashMap<String, String> priceLocaleMap = new HashMap<>();

    // SKUs indexed by agent count; index 0 is unused
    static final String[] AGENT_SKUS = {"", "test_agent_1", "test_agent_2", "test_agent_3", "test_agent_4", "test_agent_5", "test_agent_6", "test_agent_7", "test_agent_8", "test_agent_9", "test_agent_10"};

    /**
     * Raw number parsed from the input field, checked before it is copied into selectedSKUIndex.
     */
    int agentSKUIndex;

    // (Arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    /**
     * A single dialog shared by every async step, so whichever callback dismisses it first hides
     * it for all of them.
     */
    NorrivoProgressDialog progressDialog;
    NorrivoButton buySubscription;
    NorrivoTextInput agentAmount;
    NorrivoTextView agentTotalPrice, agentTotalNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_subscribe);
        agentAmount = findViewById(R.id.payment_agent_amt);
        agentTotalNumber = findViewById(R.id.payment_agent_total_num);
        buySubscription = findViewById(R.id.payment_buy_sub);

        // Can't be cancelled, so the user can't use the screen until a callback dismisses the
        // dialog.
        progressDialog = new NorrivoProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Initializing Billing API");
        progressDialog.show();
        // Reads the saved owner session. If none is saved, the header value is null.
        headers.put("Session-Token", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("owner-session", null));

        // Runs before billing setup, but the two finish in either order.
        getAppleProducts();
        // Create the helper, passing it our context and the public key to verify signatures with
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // The helper must exist before startSetup and before any purchase. onActivityResult uses
        // it without a null check.
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true, TAG);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.e(TAG, "Setup finished.");
                // Dismissed on both success and failure. On success it is shown again for the
                // inventory query.
                progressDialog.dismiss();
                if (!result.isSuccess()) {

                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                progressDialog.setMessage("Getting purchased agents");
                progressDialog.show();

                // The list matches AGENT_SKUS[1..10]. The true flag also fetches SKU details,
                // which the inventory listener needs for prices.
                mHelper.queryInventoryAsync(true, Arrays.asList("test_agent_1", "test_agent_2", "test_agent_3", "test_agent_4", "test_agent_5", "test_agent_6", "test_agent_7", "test_agent_8", "test_agent_9", "test_agent_10"), mGotInventoryListener);
            }
        });

        // Lists the company's past transactions. The response is parsed but no state is kept from
        // it.
        String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/transaction";
        CommonUtil.logDebug(TAG, url, "GET", null, headers);

        NorrivoRequest request = new NorrivoRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " == response == " + response);
                        Log.e(TAG, response);

                        try {
                            JSONArray productArray = new JSONObject(response).getJSONObject("payload").getJSONArray("transactions");
                            // Each entry's expires_at and product_identifier are read and
                            // discarded. If a key is missing, the JSONException ends the loop and
                            // is only printed.
                            for (int i = 0; i < productArray.length(); i++) {
                                productArray.getJSONObject(i).getString("expires_at");
                                productArray.getJSONObject(i).getString("product_identifier");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtil.showNetworkErrorMessages(TAG, error);

                        try {
                            Log.e(TAG, error.getMessage());

                        } catch (NullPointerException e) { e.printStackTrace(); }
                    }
                }, headers, null);
        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);

        buySubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Checks the input. For example, "3" selects AGENT_SKUS[3] = "test_agent_3".
                    // "0" or text that isn't a number shows the 1-to-10 message, and "11" shows
                    // the over-10 message.
                    agentSKUIndex = Integer.parseInt(agentAmount.getText().toString());
                    if (agentSKUIndex < 1) {
                        Toast.makeText(getApplicationContext(),"Please enter a valid number between 1 and 10",Toast.LENGTH_LONG).show();
                    } else if (agentSKUIndex <= 10) {
                        selectedSKUIndex = agentSKUIndex;
                        buyAgent();
                    } else {
                        Toast.makeText(getApplicationContext(),"You cannot purchase more than 10 agents",Toast.LENGTH_LONG).show();
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(),"Please enter a valid number between 1 and 10",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fetches the server's product ids for the Play SKUs. It must finish before a purchase
     * completes, or the POST has no product_identifier.
     */
    private void getAppleProducts() {
        progressDialog.show();

        String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/products";
        CommonUtil.logDebug(TAG, url, "GET", null, headers);

        NorrivoRequest request = new NorrivoRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " == response == " + response);
                        try {
                            JSONObject objs = new JSONObject(response).getJSONObject("payload");
                            Log.e("APPLE_PRODUCTS", objs.toString());

                            JSONArray productArray = objs.getJSONObject("products").getJSONArray("ids");

                            for (int i = 0; i < productArray.length(); i++) {
                                // Entry i goes to AGENT_SKUS[i + 1], because index 0 of AGENT_SKUS
                                // is the unused empty SKU. For example, ids [x, y] map
                                // test_agent_1 to x and test_agent_2 to y.
                                productMap.put(AGENT_SKUS[i + 1], productArray.getString(i));
                            }

                            Log.e("PRODUCT_MAP", productMap.toString());

                            // Reached only when parsing succeeds. On a JSONException the dialog
                            // stays open.
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtil.showNetworkErrorMessages(TAG, error);
                        progressDialog.dismiss();
                    }
                }, headers, null);
        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Gets the company profile first, because its id becomes the developer payload attached to the
     * Play purchase.
     */
    private void buyAgent() {

        progressDialog.show();
        String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/profile";
        CommonUtil.logDebug(TAG, url, "GET", null, headers);

        NorrivoRequest request = new NorrivoRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " == response == " + response);
                        try {
                            JSONObject responseObj = new JSONObject(response).getJSONObject("payload");
                            Log.e("COMPANY_PAYLOAD", responseObj.toString());

                            // Stored before the purchase flow launches, so verifyDeveloperPayload
                            // has a value to compare against when the result arrives.
                            String gBilligPayload = responseObj.getString("id");
                            pendingDeveloperPayload = gBilligPayload;
                            progressDialog.dismiss();
                            Log.d(TAG, "onResponse: == AGENT_SKUS[selectedSKUIndex] == " + AGENT_SKUS[selectedSKUIndex] + " RC_REQUEST == " + RC_REQUEST + " gBilligPayload== " + gBilligPayload);
                            // The result comes back through onActivityResult with RC_REQUEST,
                            // which hands it to mHelper and then to mPurchaseFinishedListener.
                            mHelper.launchPurchaseFlow(OwnerSubscribeActivity.this, AGENT_SKUS[selectedSKUIndex],
                                    RC_REQUEST, mPurchaseFinishedListener, gBilligPayload);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtil.showNetworkErrorMessages(TAG, error);
                        progressDialog.dismiss();
                    }
                }, headers, null);

    RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
}

    /**
               * Logs the developer payload of a purchase; a purchase is accepted only when its
               * payload matches the one sent with the purchase request.
               */
    private boolean verifyDeveloperPayload (Purchase p){
        if (p == null) return false;
        String payload = p.getDeveloperPayload();
        Log.e(TAG, "====DEVELOPER_PAYLOAD=====" + payload);


        // Accepts a purchase only if its payload equals the id from the most recent buyAgent call.
        // A null payload is rejected.
        return payload != null && payload.equals(pendingDeveloperPayload);
    }

    private void complain (String message){
        Log.e(TAG, message);
    }

    /**
     * Calls consumeAsync on each owned purchase. Play lets a user buy a consumed one-time product
     * again.
     */
    private void debugConsumeAll (Inventory inventory){
        for(Purchase p : inventory.getAllPurchases()){
            mHelper.consumeAsync(p, mConsumeFinishedListener);
        }
    }

    private void getPurchasedAgents (Inventory inventory){
        for(Purchase p : inventory.getAllPurchases()){
            purchases.add(p);
        }

    }

    // Listener that's called when the purchase finishes
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        // Runs after onActivityResult hands the Play result to the helper. It records the purchase
        // only if the result succeeded and the payload matches.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            if (result.isSuccess()) {
                Log.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
                Log.e(TAG, "-----SIGNATURE-------- " + purchase.getSignature());
                Log.e(TAG, "-----TIMESTAMP-------- " + purchase.getPurchaseTime());
                Log.e(TAG, "-----ORDER_ID-------- " + purchase.getOrderId());
                Log.e(TAG, "-----FULL_JSON-------- " + purchase.getOriginalJson());

                // Turns the purchase time in milliseconds into UTC text, so the date sent to the
                // server doesn't depend on the device's time zone.
                SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                dateFormatLocal.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = new Date(purchase.getPurchaseTime());
                Log.e(TAG, dateFormatLocal.format(date));

                params.clear();
                params.put("identifier", purchase.getSignature());
                params.put("date", dateFormatLocal.format(date));
                params.put("state", "1");
                params.put("transaction_type", "google");
                // These three lookups use the SKU at selectedSKUIndex. They return null if
                // getAppleProducts or the inventory query has not filled the maps yet.
                params.put("product_identifier", productMap.get(AGENT_SKUS[selectedSKUIndex]));
                params.put("product_price", priceMap.get(AGENT_SKUS[selectedSKUIndex]));
                params.put("product_price_locale", priceLocaleMap.get(AGENT_SKUS[selectedSKUIndex]));
                // Sends the full purchase JSON from Play as the receipt. The signature is sent as
                // the identifier.
                params.put("receipt_data", purchase.getOriginalJson());

            Log.d(TAG, "onIabPurchaseFinished: === URL >> " + NorrivoUrlBuilder.baseUrl + "api/v1/company/me/transaction/new" + " params >> " + params.toString());

            Log.e(TAG, params.toString());

            String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/transaction/new";
            CommonUtil.logDebug(TAG, url, "POST", params, headers);

                NorrivoRequest request = new NorrivoRequest(Request.Method.POST,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d(TAG, " == response == " + response);
                                Log.e(TAG, "Purchase successful." + "   " + response);
                                // After the transaction is recorded, opens the main screen, and
                                // finishAffinity closes this activity and the ones beneath it.
                                startActivity(new Intent(getApplicationContext(), OwnerMainActivity.class));
                                finishAffinity();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                CommonUtil.showNetworkErrorMessages(TAG, error);

                                String errMsg;
                                try {
                                    // Uses the first entry of the server's errors array as the
                                    // message. Any failure, including a missing network response,
                                    // falls back to the generic text.
                                    JSONObject responseObject = new JSONObject(new String(error.networkResponse.data));
                                    JSONArray errArray = responseObject.getJSONArray("errors");
                                    Log.e("OWNER ==>> ", errArray.get(0).toString());
                                    errMsg = errArray.get(0).toString();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    errMsg = "Something went Wrong.Please Try Again!!!";
                                }

                                // The toast shows only when a response body exists. Without one,
                                // the NullPointerException is caught before the toast runs.
                                try {
                                    Log.e(TAG,new String(error.networkResponse.data));
                                    Toast.makeText(getApplicationContext(),errMsg,Toast.LENGTH_LONG).show();
                                } catch (NullPointerException e) { e.printStackTrace(); }

                            }
                        }, headers, params);

                RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);

        }
    }
};

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs once after setup succeeds. It fills the price maps that a later purchase POST
        // needs, then consumes and collects owned purchases.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.e(TAG, "Query inventory finished.");
        progressDialog.dismiss();

        if (mHelper == null) return;

        // Is it a failure?
        if (result.isFailure()) {
            complain("Failed to query inventory: " + result);
            return;
        }

        Log.e(TAG, "Query inventory was successful.");
        Log.e(TAG, inventory.getAllPurchases().toString());

        // Getting Subscription Prices Of SKUs
        for (int i = 1; i < AGENT_SKUS.length; i++) {
            // Stores the price text without its first two characters. The logged substring(0, 1)
            // is just its first character.
            priceMap.put(AGENT_SKUS[i], inventory.getSkuDetails(AGENT_SKUS[i]).getPrice().substring(2));
            Log.e(TAG, inventory.getSkuDetails(AGENT_SKUS[i]).getPrice().substring(0, 1));
            try {
                // Reads price_currency_code from the raw SKU JSON. If it fails, that SKU gets no
                // currency entry and the loop moves on.
                JSONObject obj = new JSONObject(inventory.getSkuDetails(AGENT_SKUS[i]).getFullJSON());
                priceLocaleMap.put(AGENT_SKUS[i], obj.getString("price_currency_code"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.e(TAG, priceMap.toString());
        Log.e(TAG, priceLocaleMap.toString());

        // Consume every owned purchase
        debugConsumeAll(inventory);

        // PURCHASED AGENTS
        getPurchasedAgents(inventory);
    }
};

    // Listener that's called when we finish consuming an item
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                // Only logs the result. The purchases list is not updated when a consumption
                // finishes.
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (result.isSuccess()) {
                        complain("Agent Consumption Suscessfull");
                    } else {
                        complain(result.getMessage());
                    }
                }
            };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when it handles the billing request. Any other result
        // goes to the superclass.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.e(TAG, "Handled result");
        }
    }

    /**
     * Takes a View so it can serve as an XML onClick handler. It replaces this screen with the
     * main screen.
     */
    public void goBack(View view) {
        startActivity(new Intent(getApplicationContext(), OwnerMainActivity.class));
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back behaviour: instead of returning to the previous activity, it
        // opens the main screen and clears this task's stack.
        startActivity(new Intent(getApplicationContext(), OwnerMainActivity.class));
        finishAffinity();
    }
}
