package com.norrivo.washmappagent.payutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store that sells the ten agent packs, for tests of the purchase path alone: without it billing
 * answers unpaid.
 */
public class PaidStore implements IabHelper.Store {

    public static void open() {
        IabHelper.store = new PaidStore();
    }

    public static void close() {
        IabHelper.store = null;
        IabHelper.owned.clear();
    }

    @Override
    public SkuDetails details(String sku) {
        if (!sku.matches("test_agent_([1-9]|10)")) return null;
        int agents = Integer.parseInt(sku.substring("test_agent_".length()));
        try {
            return new SkuDetails(new JSONObject().put("productId", sku).put("price", String.format(java.util.Locale.US, "$ %.2f", agents * 4.99))
                    .put("price_currency_code", "USD").toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
