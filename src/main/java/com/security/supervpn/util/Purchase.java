/*
 * Parses the store's purchase JSON once in the constructor and keeps three things: the parsed
 * object, which the getters read by key; the exact text it came from; and the signature. Keys that
 * are absent yield an empty string or zero rather than an exception.
 */
package com.security.supervpn.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store purchase: the store's signed JSON and its signature.
 */
public class Purchase {
    private final JSONObject json;
    /**
     * The text exactly as received, kept apart from the parsed object, because serialising json
     * again need not give the same characters.
     */
    private final String originalJson;
    private final String signature;

    /**
     * Throws JSONException when the text is not a JSON object, so no half-built purchase can
     * exist.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    public String getSku() {
        return json.optString("productId");
    }

    /** Milliseconds since the epoch. */
    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getToken() {
        return json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
