package com.security.supervpn.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store purchase, parsed from the store's signed JSON, which it keeps with its signature.
 */
public class Purchase {
    private final String sku;
    private final long purchaseTime;
    private final String token;
    private final String originalJson;
    private final String signature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.sku = json.optString("productId");
        this.purchaseTime = json.optLong("purchaseTime");
        this.token = json.optString("purchaseToken");
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
