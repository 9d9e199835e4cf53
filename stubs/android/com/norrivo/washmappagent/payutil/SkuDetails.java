// Stand-in for Google Play billing (payutil): a product as the store describes it, in the store's JSON.
package com.norrivo.washmappagent.payutil;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final String price;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.price = new JSONObject(json).getString("price");
    }

    public String getPrice() {
        return price;
    }

    public String getFullJSON() {
        return json;
    }
}
