// Stand-in for Google Play billing (payutil): one purchase the store made.
package com.norrivo.washmappagent.payutil;

public class Purchase {
    private final String sku, developerPayload, orderId, originalJson, signature;
    private final long purchaseTime;

    /**
     * Takes each field directly, whereas the real Purchase reads them from its JSON. IabHelper
     * builds the JSON from the same values, so the two agree.
     */
    Purchase(String sku, String developerPayload, String orderId, long purchaseTime, String originalJson, String signature) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase:" + originalJson;
    }
}
