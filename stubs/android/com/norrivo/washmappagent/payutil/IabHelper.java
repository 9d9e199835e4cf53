// Stand-in for Google Play billing (payutil's IabHelper over Play's billing service), which works only
// through the Play Store app this host lacks. It answers unpaid: set-up reports billing unavailable,
// so nothing can be bought. Only a test can make it a paid store, by installing a Store.
package com.norrivo.washmappagent.payutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int IABHELPER_ERROR_BASE = -1000;

    /** The products a store sells. This host has no store; only a test installs one. */
    interface Store {
        /** The product's details in the store's JSON, or null when the store does not sell it. */
        SkuDetails details(String sku);
    }

    static Store store;
    /** The purchases this user owns and has not consumed. */
    static final List<Purchase> owned = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean debug;
    private String debugTag = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Ignores the context and the public key, whereas the real helper keeps the key to check each
     * purchase's signature.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debug = enable;
        debugTag = tag;
    }

    private void log(String message) {
        if (debug) Log.d(debugTag, message);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(() -> {
            setupDone = store != null;
            log("Billing setup: " + (setupDone ? "store found" : "no store"));
            listener.onIabSetupFinished(setupDone
                    ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                    : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        });
    }

    /**
     * Calls made before set-up succeeds get this error result, whereas the real helper throws
     * IllegalStateException.
     */
    private IabResult notSetUp() {
        return new IabResult(IABHELPER_ERROR_BASE - 8, "Billing is not set up.");
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> skus,
                                    final QueryInventoryFinishedListener listener) {
        handler.post(() -> {
            if (!setupDone) {
                listener.onQueryInventoryFinished(notSetUp(), null);
                return;
            }
            Inventory inventory = new Inventory();
            inventory.purchases.addAll(owned);
            if (querySkuDetails) {
                for (String sku : skus) {
                    SkuDetails details = store.details(sku);
                    if (details != null) inventory.skuDetails.put(sku, details);
                }
            }
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
        });
    }

    /**
     * The activity and requestCode are ignored, and the purchase completes at once, with no store
     * screen.
     */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String developerPayload) {
        handler.post(() -> {
            if (!setupDone) {
                listener.onIabPurchaseFinished(notSetUp(), null);
                return;
            }
            if (store.details(sku) == null) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku), null);
                return;
            }
            String orderId = "GPA." + UUID.randomUUID();
            long time = System.currentTimeMillis();
            String json;
            try {
                json = new JSONObject().put("orderId", orderId).put("productId", sku).put("purchaseTime", time)
                        .put("developerPayload", developerPayload).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            // The signature is a random UUID, not one made with the store's key.
            Purchase purchase = new Purchase(sku, developerPayload, orderId, time, json, UUID.randomUUID().toString());
            owned.add(purchase);
            log("Purchased " + sku);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Unlike the real helper, this has no set-up check. Purchase does not override equals, so
        // only the same object that was bought is removed from owned.
        handler.post(() -> listener.onConsumeFinished(purchase, owned.remove(purchase)
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item not owned: " + purchase.getSku())));
    }

    /** No purchase screen of the store's is started here, so no activity result belongs to billing. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
