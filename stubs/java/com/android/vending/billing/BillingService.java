/*
 * Stand-in for the store's billing service (the Play Store), which is not rebuilt here. It answers
 * as the store does for a user who has paid for nothing: billing is supported, no purchase is owned,
 * and every purchase flow ends in RESULT_BILLING_UNAVAILABLE. Only a test's own addPurchase call
 * gives it a purchase; nothing in the app adds one.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Static stand-in for the store's billing service (see the comment above). */
public class BillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    /** Extras of the purchase screen's result: the signed purchase JSON and its signature. */
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /** Owned purchases as {itemType, signedJson, signature}. */
    private static final List<String[]> owned = new ArrayList<>();

    public static boolean isBillingSupported(Context context) {
        return true;
    }

    /** The owned purchases of itemType, each as {signedJson, signature}. */
    public static synchronized List<String[]> getPurchases(String itemType) {
        List<String[]> purchases = new ArrayList<>();
        for (String[] purchase : owned) {
            if (purchase[0].equals(itemType)) {
                purchases.add(new String[]{purchase[1], purchase[2]});
            }
        }
        return purchases;
    }

    /**
     * The store would start its purchase screen for result with requestCode and answer RESULT_OK;
     * this stand-in has none and answers RESULT_BILLING_UNAVAILABLE.
     */
    public static int launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode) {
        return RESULT_BILLING_UNAVAILABLE;
    }

    /** Removes the owned purchase whose purchaseToken is token. */
    public static synchronized int consumePurchase(String token) {
        for (Iterator<String[]> it = owned.iterator(); it.hasNext(); ) {
            try {
                if (new JSONObject(it.next()[1]).optString("purchaseToken").equals(token)) {
                    it.remove();
                }
            } catch (JSONException e) {
                // Not JSON: it has no token.
            }
        }
        return RESULT_OK;
    }

    /** For tests only: makes the store own a purchase. */
    public static synchronized void addPurchase(String itemType, String signedJson, String signature) {
        owned.add(new String[]{itemType, signedJson, signature});
    }

    /** For tests only: the store owns nothing again. */
    public static synchronized void clear() {
        owned.clear();
    }
}
