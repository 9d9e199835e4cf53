/*
 * Shows a business owner's home screen: the owner's profile in the navigation drawer, the
 * company's agents with activate and deactivate controls, and a list of subscription transactions,
 * all loaded from the backend with Volley requests that carry the stored session token. Loading is
 * a chain started in onStart: getProfile stores the agent limit and calls getAgents, whose
 * response triggers getAppleProducts, which fills productMap, starts Google Play billing through
 * IabHelper and then loads the transactions. The billing step queries the inventory to fill
 * priceMap and then consumes every owned purchase. Activating or deactivating an agent reruns the
 * chain from getAgents, so products, billing setup and transactions are fetched again each time.
 */
package com.norrivo.washmappagent;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.a1985.washmappuilibrary.NorrivoButton;
import com.a1985.washmappuilibrary.NorrivoMainActivity;
import com.a1985.washmappuilibrary.NorrivoTextView;
import com.a1985.washmappuilibrary.adapters.RowViewAdapter;
import com.a1985.washmappuilibrary.helpers.RequestSingleton;
import com.a1985.washmappuilibrary.helpers.NorrivoRequest;
import com.a1985.washmappuilibrary.helpers.NorrivoRowItem;
import com.a1985.washmappuilibrary.helpers.NorrivoUrlBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.common.collect.HashBiMap;
import com.norrivo.washmappagent.auth.OwnerSubscribeActivity;
import com.norrivo.washmappagent.payutil.IabHelper;
import com.norrivo.washmappagent.payutil.IabResult;
import com.norrivo.washmappagent.payutil.Inventory;
import com.norrivo.washmappagent.payutil.Purchase;
import com.norrivo.washmappagent.utils.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerMainActivity extends NorrivoMainActivity {

    private static final String TAGAPI = "OwnerMainActivity";
    /**
     * Index n holds the SKU ending in n for n from 1 to 10. Every loop over this array starts at
     * 1, and getAppleProducts pairs backend id i with entry i + 1, so slot 0 is never read.
     */
    static final String[] AGENT_SKUS = { "", "test_agent_1", "test_agent_2", "test_agent_3", "test_agent_4", "test_agent_5",
            "test_agent_6", "test_agent_7", "test_agent_8", "test_agent_9", "test_agent_10"};

    static final int RC_REQUEST = 40001;
    ProgressBar mProgressBar;
    RelativeLayout mViewContainerOSA;
    RecyclerView agentRecycler, transactionRecycler;
    RowViewAdapter agentAdapter;
    TransactionAdapter transactionAdapter;
    NorrivoButton renewAgentButton;
    NorrivoTextView noSubMessage;
    NorrivoRequest getAgentsRequest;
    /**
     * Shared by every request in this screen. It is filled once in onCreate with the saved session
     * token, so a token saved later is only picked up when the activity is recreated.
     */
    HashMap<String, String> headers = new HashMap<>();
    /**
     * Backing lists handed to the two adapters in onCreate. They are cleared and refilled in
     * place, followed by notifyDataSetChanged, so the adapters keep the same list objects.
     */
    ArrayList<NorrivoRowItem> agentList = new ArrayList<>();
    ArrayList<TransactionData> transactionList = new ArrayList<>();
    /**
     * Filled only by getPurchasedAgents, which appends and never clears, so repeated calls would
     * add the same purchases again.
     */
    ArrayList<Purchase> purchases = new ArrayList<>();
    /**
     * Raw agent array from the last getAgents response. renewExistingAgents reads its length, so
     * that button must stay hidden until this is set; getAgents only shows the button when the
     * array is non-empty.
     */
    JSONArray jsonAgents;
    String TAG = "GOOGLE_BILLING_MAIN";
    IabHelper mHelper;
    String selectedSKU;
    /**
     * Maps a local SKU to the backend product id. Because the map is bidirectional,
     * getPurchasedAgents can look up the SKU for a transaction's product id through inverse().
     * Putting a product id that is already held under another SKU throws IllegalArgumentException.
     */
    HashBiMap<String, String> productMap = HashBiMap.create();
    /**
     * Maps each SKU to its price text with the first two characters removed; it is filled after
     * the inventory query.
     */
    HashMap<String, String> priceMap = new HashMap<>();
    /**
     * allowedAgents is the company's agent_limit from the profile response and stays 0 until that
     * response arrives.
     */
    int selectedSKUIndex, allowedAgents;


    /**
     * Wires the views and adapters once. Data loading is left to onStart, so it runs again each
     * time the screen comes back to the foreground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContent(R.layout.activity_owner_main);

        setNavMenuFromXML(R.menu.main_menu);

        agentRecycler = findViewById(R.id.owner_agent_list);
        transactionRecycler = findViewById(R.id.subscription_list);
        renewAgentButton = findViewById(R.id.renew_agent_button);
        noSubMessage = findViewById(R.id.no_sub_message);

        mProgressBar = findViewById(R.id.progressBarOSA);
        mViewContainerOSA = findViewById(R.id.viewContainerOSA);


        // getString falls back to null when no session is stored, and that null is put as the
        // header value.
        headers.put("Session-Token",  PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("owner-session", null));
        agentAdapter = new RowViewAdapter(getApplicationContext(), agentList);
        agentRecycler.setAdapter(agentAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        agentRecycler.setLayoutManager(llm);

        transactionAdapter = new TransactionAdapter(getApplicationContext(), transactionList);
        transactionRecycler.setAdapter(transactionAdapter);
        LinearLayoutManager llm1 = new LinearLayoutManager(getApplicationContext());
        llm1.setOrientation(LinearLayoutManager.VERTICAL);
        transactionRecycler.setLayoutManager(llm1);

        logUser();
    }

    /**
     * Restarts the whole load chain on every start, beginning with the profile request.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getProfile();
    }

    /**
     * Tags crash reports with the stored session token as the user id and the stored owner name as
     * both email and name.
     */
    private void logUser(){
        Crashlytics.setUserIdentifier(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("owner-session", null));
        Crashlytics.setUserEmail(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("owner-name", null));
        Crashlytics.setUserName(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("owner-name", null));
    }

    /**
     * Third step of the chain, called after each agents response. It reads payload.products.ids,
     * pairs the id at position i with AGENT_SKUS[i + 1], then starts billing and requests the
     * transactions.
     */
    private void getAppleProducts(){
        String GET_AGENTS_URL = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/products";
        CommonUtil.logDebug(TAG, GET_AGENTS_URL, "GET", null, headers);

        NorrivoRequest stringRequest = new NorrivoRequest(Request.Method.GET, GET_AGENTS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " == response == "+response);
                        JSONObject responseObj;
                        try {
                            responseObj = new JSONObject(response)
                                    .getJSONObject("payload");
                            Log.e("APPLE_PRODUCTS", responseObj.toString());

                            JSONArray appleProducts = responseObj.getJSONObject("products")
                                    .getJSONArray("ids");
                            // At most ten ids fit. An eleventh would index AGENT_SKUS past its end
                            // and throw ArrayIndexOutOfBoundsException, which the JSONException
                            // catch does not handle.
                            for (int i = 0; i < appleProducts.length(); i++) {
                                // For example, ids ["a","b"] give test_agent_1 -> a and
                                // test_agent_2 -> b; existing keys are overwritten on a repeat
                                // call.
                                productMap.put(AGENT_SKUS[i + 1], appleProducts.getString(i));
                            }
                            Log.e(TAG, "PRODUCT_MAP     " + productMap.toString());

                            // Billing starts only when parsing succeeded, so a malformed response
                            // leaves mHelper as it was.
                            initIAB();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sits outside the try, so the transaction list is requested even when the
                        // product response could not be parsed.
                        getSubscriptions();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages(TAG, error);
            }
        }, headers, null);
        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }


    /**
     * Creates a fresh IabHelper on each call and starts its asynchronous setup. Only on success
     * does it query the inventory for the ten SKUs with details, handing the result to
     * mGotInventoryListener; setup failures are only logged through complain.
     */
    private void initIAB() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";


        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true, TAG);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.e(TAG, "Setup finished.");

                // Hides the spinner once setup ends either way. It is shown again below while the
                // inventory query runs, and mGotInventoryListener hides it when that query
                // returns.
                setProgressBarVisibility(View.GONE);
                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                setProgressBarVisibility(View.VISIBLE);
                // The same ten SKUs as AGENT_SKUS from index 1, passed as literals; true asks for
                // SKU details so prices are available in the listener.
                mHelper.queryInventoryAsync(true, Arrays.asList("test_agent_1", "test_agent_2", "test_agent_3",
                        "test_agent_4", "test_agent_5", "test_agent_6", "test_agent_7", "test_agent_8",
                        "test_agent_9", "test_agent_10"), mGotInventoryListener);
            }
        });
    }

    /**
     * Runs when the inventory query returns. It stops if the helper is gone or the query failed;
     * otherwise it records a price for each of the ten SKUs and then consumes every purchase the
     * inventory holds.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.e(TAG, "Query inventory finished.");
            setProgressBarVisibility(View.GONE);
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.e(TAG, "Query inventory was successful.");
            Log.e(TAG, inventory.getAllPurchases().toString());

            for(int l = 1; l < AGENT_SKUS.length; l++){
                // substring(2) drops the first two characters of the formatted price, so a price
                // string "AB12.99" would be stored as "12.99". A price shorter than two characters
                // would throw.
                priceMap.put(AGENT_SKUS[l], inventory.getSkuDetails(AGENT_SKUS[l]).getPrice().substring(2));
            }

            Log.e(TAG, priceMap.toString());
            // Consumes all owned purchases, so after each load the inventory holds none of these
            // SKUs.
            debugConsumeAll(inventory);
        }
    };

    /**
     * Reports each consumption result through complain, which only writes to the log, so the user
     * sees nothing.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (result.isSuccess()) {
                        complain("Agent Consumption Suscessfull");
                    }
                    else {
                        complain(result.getMessage());
                    }
                }
            };

    /**
     * Second step of the chain: loads the company's agents and rebuilds one row per agent with
     * activate and deactivate buttons. It then calls getAppleProducts whether or not the parse
     * worked. The request object is kept in getAgentsRequest.
     */
    private void getAgents(){
        setProgressBarVisibility(View.VISIBLE);

        String GET_AGENTS_URL = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/agent";
        CommonUtil.logDebug(TAG, GET_AGENTS_URL, "GET", null, headers);

        getAgentsRequest = new NorrivoRequest(Request.Method.GET, GET_AGENTS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " == response == "+response);
                        JSONObject responseObj;
                        try {
                            responseObj = new JSONObject(response)
                                    .getJSONObject("payload");
                            Log.e("AGENTS", responseObj.toString());

                            // items is read as a string and parsed again, so this works whether
                            // the server sends an array or a string holding one.
                            jsonAgents = new JSONArray(responseObj.getString("items"));
                            // Cleared before the rows are rebuilt, so a reload replaces the list
                            // instead of appending to it. If parsing throws partway, the list
                            // keeps only the rows added so far.
                            agentList.clear();
                            // The renew button is only ever made visible here, and only when at
                            // least one agent exists, which keeps renewExistingAgents from reading
                            // a null jsonAgents.
                            if(jsonAgents.length() > 0)
                                renewAgentButton.setVisibility(View.VISIBLE);

                            for (int i = 0; i < jsonAgents.length(); i++) {
                                // Declared final so the click listeners below can capture this
                                // agent's JSON and read its id at click time.
                                final JSONObject jsonAgent = jsonAgents.getJSONObject(i);

                                NorrivoRowItem row = new NorrivoRowItem(getApplicationContext());
                                row.setImageUrl(jsonAgent.getJSONObject("photo").getString("image_url"));
                                row.setUpperText(jsonAgent.getString("name"));
                                row.setLowerText(jsonAgent.getString("email"));
                                row.setUpperText2(jsonAgent.getString("phone_number"));

                                if (jsonAgent.getBoolean("active"))
                                    row.setLowerText2("Activated");
                                else
                                    row.setLowerText2("Deactivated");

                                // The edit slot acts as activate and the delete slot as
                                // deactivate; each calls the backend with the agent's id.
                                row.setEditBitmap(R.drawable.ic_done_big_blue);
                                row.setDeleteBitmap(R.drawable.ic_cancel_blue);
                                row.setEditListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            activateAgent(jsonAgent.getString("id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                row.setDeleteListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            deactivateAgent(jsonAgent.getString("id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                agentList.add(row);
                            }
                            // Sends one change notification after all rows are added.
                            agentAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try, so a parse failure still continues to products,
                        // billing and transactions; the error path below stops the chain instead.
                        getAppleProducts();
                        setProgressBarVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages(TAG, error);
                setProgressBarVisibility(View.GONE);
            }
        }, headers, null);
        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(getAgentsRequest);
    }

    /**
     * Posts a deactivate call for the agent id and reloads the agents on both success and failure,
     * so the list reflects the server state either way. The reload also reruns products, billing
     * and transactions.
     */
    private void deactivateAgent(String id){
        setProgressBarVisibility(View.VISIBLE);

        String DEACTIVATE_AGENTS = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/agent/" + id
                + "/deactivate";
        CommonUtil.logDebug(TAG, DEACTIVATE_AGENTS, "POST", null, headers);

        NorrivoRequest deactivateAgents = new NorrivoRequest(Request.Method.POST, DEACTIVATE_AGENTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " == response == "+response);
                        setProgressBarVisibility(View.GONE);
                        Log.e("=====AGENT====", response);
                        getAgents();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages(TAG, error);
                setProgressBarVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Could not deactivate agent. Is the agent already inactive??", Toast.LENGTH_LONG).show();
                getAgents();
            }
        }, headers, null);
        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(deactivateAgents);
    }

    /**
     * Works like deactivateAgent but for activation; the failure toast names the subscription
     * limit as one reason the server may refuse.
     */
    private void activateAgent(String id){
        setProgressBarVisibility(View.VISIBLE);

        String ACTIVATE_AGENTS = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/agent/" + id
                + "/activate";
        CommonUtil.logDebug(TAG, ACTIVATE_AGENTS, "POST", null, headers);

        NorrivoRequest activateAgents = new NorrivoRequest(Request.Method.POST, ACTIVATE_AGENTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " == response == "+response);
                        setProgressBarVisibility(View.GONE);
                        Log.e("=====AGENT====", response);
                        getAgents();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages(TAG, error);
                setProgressBarVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Could not activate agent. Do you have enough agent subscriptions?", Toast.LENGTH_LONG).show();
                getAgents();
            }
        }, headers, null);
        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(activateAgents);
    }

    /**
     * First step of the chain: loads the company profile, stores agent_limit, fills the drawer
     * header and only then calls getAgents. A parse failure stops the chain and hides the drawer
     * spinner, while a network error sends the user to the landing screen.
     */
    private void getProfile(){
        setNaviProgressbarVisiability(View.VISIBLE);
        String GET_COMPANY_URL = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/profile";
        CommonUtil.logDebug(TAG, GET_COMPANY_URL, "GET", null, headers);

        NorrivoRequest stringRequest = new NorrivoRequest(Request.Method.GET, GET_COMPANY_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " == response == "+response);
                        JSONObject responseObj;
                        try {
                            responseObj = new JSONObject(response)
                                    .getJSONObject("payload");
                            Log.e("COMPANY_PAYLOAD", responseObj.toString());
                            // Must be set before renewExistingAgents compares it with the agent
                            // count.
                            allowedAgents = responseObj.getInt("agent_limit");
                            setNavTitle(responseObj.getString("name"));
                            setNavDescription(responseObj.getString("email"));
                            setNavIcon(responseObj.getJSONObject("photo").getString("image_url"));
                            getAgents();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            setNaviProgressbarVisiability(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages(TAG, error);
                setNaviProgressbarVisiability(View.GONE);

                // back to the landing screen
                startActivity(new Intent(getApplicationContext(), com.norrivo.washmappagent.MainLandingActivity.class));
                // Closes this activity and every activity below it in the task, so back does not
                // return to this screen.
                finishAffinity();
            }
        }, headers, null);
        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Each matching item starts its screen, and the item is then passed on to the superclass
     * handler.
     */
    @Override
    public boolean handleMenuEvents(MenuItem item) {

        if(item.getItemId() == R.id.new_subscription){
            // Restarts this same activity in a cleared task, which runs the full load chain again.
            startActivity(new Intent(getApplicationContext(), OwnerMainActivity.class));
            finishAffinity();
        }
        if(item.getItemId() == R.id.my_account){
            startActivity(new Intent(getApplicationContext(), OwnerSettings.class));
        }
        if(item.getItemId() == R.id.my_agents){
            startActivity(new Intent(getApplicationContext(), AgentListActivity.class));
        }
        if(item.getItemId() == R.id.help_menu){
            startActivity(new Intent(getApplicationContext(), HelpActivity.class));
        }
        return super.handleMenuEvents(item);
    }

    public void buySubscription(View view) {
        startActivity(new Intent(getApplicationContext(), OwnerSubscribeActivity.class));
    }

    /**
     * Opens the renewal screen only when the company has more agents than its limit, passing the
     * excess. For example, a limit of 3 with 5 agents passes 2; with 5 or fewer agents it shows a
     * toast instead.
     */
    public void renewExistingAgents(View view) {
        if(allowedAgents < jsonAgents.length()){
            startActivity(new Intent(getApplicationContext(), RenewSubscriptionActivity.class)
                    .putExtra("agents-beyond-limit", jsonAgents.length() - allowedAgents));
        }
        else{
            Toast.makeText(getApplicationContext(), "You already have enough subscriptions",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the inventory's purchases into purchases and then loads the transactions. For each
     * transaction whose expires_at is in the past, it consumes every held purchase whose SKU
     * productMap pairs with that transaction's product id. It needs productMap filled and mHelper
     * set up first.
     */
    private void getPurchasedAgents(Inventory inventory) {
        for(Purchase p: inventory.getAllPurchases()){
            purchases.add(p);
        }
        String GET_TRANSACTIONS = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/transaction";
        CommonUtil.logDebug(TAG, GET_TRANSACTIONS, "GET", null, headers);
        NorrivoRequest stringRequest = new NorrivoRequest(Request.Method.GET, GET_TRANSACTIONS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " == response == "+response);
                        Log.e(TAG, response);

                        JSONObject responseObj;
                        JSONArray transactions = null;
                        try {
                            responseObj = new JSONObject(response)
                                    .getJSONObject("payload");
                            transactions = responseObj.getJSONArray("transactions");

                            for (int g = 0; g < transactions.length(); g++) {
                                String transEx = transactions.getJSONObject(g).getString("expires_at");
                                String skuFromTrans = transactions.getJSONObject(g).getString("product_identifier");
                                // Joda's DateTime parses the ISO-8601 text and compares it with
                                // the current instant.
                                if (new DateTime(transEx).isBeforeNow()) {
                                    // expired transaction: consume the matching purchases
                                    for (Purchase k : purchases) {
                                        // inverse() turns the product id back into a SKU. An
                                        // unknown id gives null, and equals(null) is false, so
                                        // nothing is consumed for it.
                                        if (k.getSku().equals(productMap.inverse().get(skuFromTrans))) {
                                            mHelper.consumeAsync(k, mConsumeFinishedListener);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages(TAG, error);
                // The catch covers an error without a message, which Log.e rejects.
                try {
                    Log.e(TAG, error.getMessage());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, headers, null);
        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }


    /**
     * Only logs; none of the messages passed here reach the user.
     */
    private void complain(String message) {
        Log.e(TAG, message);

    }
    /**
     * Last step of the chain: loads the transactions and rebuilds the subscription list with an
     * expiry date, a price and a label for each. The list is cleared when the request is queued,
     * not when it answers.
     */
    private void getSubscriptions() {
        transactionList.clear();

        String GET_TRANSACTIONS = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/transaction";
        CommonUtil.logDebug("OwnerMainActivity", GET_TRANSACTIONS, "POST", null, headers);

        NorrivoRequest stringRequest = new NorrivoRequest(Request.Method.GET, GET_TRANSACTIONS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " == response == "+response);
                        JSONObject responseObj;
                        JSONArray jsonTransactions;

                        Log.e("TRANSACTIONS", response);
                        try {
                            responseObj = new JSONObject(response)
                                    .getJSONObject("payload");
                            jsonTransactions = responseObj.getJSONArray("transactions");
                            // The no-subscription message is only hidden here and never shown
                            // again by this code, so it stays hidden after a later empty response.
                            if(jsonTransactions.length() != 0)
                                noSubMessage.setVisibility(View.GONE);

                            for(int i = 0; i < jsonTransactions.length(); i++){
                                JSONObject trans = jsonTransactions.getJSONObject(i);

                                TransactionData td = new TransactionData();
                                // expires_at is read as UTC in the form year-month-day, T, then
                                // hours, minutes and seconds. Trailing text after the seconds is
                                // ignored by parse. A value that does not match throws
                                // ParseException, which ends the loop with the rows added so far
                                // and skips the notify below.
                                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                                input.setTimeZone(TimeZone.getTimeZone("UTC"));
                                // The output shows month/day/year with a 12-hour clock and an
                                // AM/PM marker, in the device's time zone, since none is set here.
                                SimpleDateFormat output = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.getDefault());

                                Date expiryDate = input.parse(trans.getString("expires_at"));                 // parse input

                                td.transactionExpiryDate = output.format(expiryDate);
                                td.transactionPrice = trans.getString("product_price_locale") + " " +
                                        trans.getString("product_price");

                                // The label takes the text after the last underscore of
                                // product_identifier, so an id ending in _5 becomes "For 5
                                // Agents". An id without an underscore is used whole.
                                td.transactionLabel = "For " + trans.getString("product_identifier").substring(trans.getString("product_identifier").lastIndexOf('_') + 1) + " Agents";

                                transactionList.add(i, td);
                            }
                            transactionAdapter.notifyDataSetChanged();

                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages(TAG, error);
                // networkResponse is absent for errors with no server reply, such as timeouts, and
                // the catch covers that case.
                try {
                    Log.e("TRANSACTIONS", new String(error.networkResponse.data));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, headers, null);
        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }


    /**
     * Consumes every purchase in the inventory, one asynchronous call each, regardless of SKU or
     * transaction expiry.
     */
    private void debugConsumeAll(Inventory inventory) {
        //consume for testing IAP
        for(Purchase k: inventory.getAllPurchases()){
            mHelper.consumeAsync(k, mConsumeFinishedListener);
        }
    }

    /**
     * Hides the content container while the spinner is visible and shows it otherwise, so the two
     * never show together. INVISIBLE counts as not visible and brings the content back.
     */
    public void setProgressBarVisibility(int status) {

        mProgressBar.setVisibility(status);

        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mViewContainerOSA.setVisibility(View.GONE);
        } else {
            mViewContainerOSA.setVisibility(View.VISIBLE);
        }

    }

}
