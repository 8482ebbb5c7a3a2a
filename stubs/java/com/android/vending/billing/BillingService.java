// Stand-in for the store's billing service: nothing is paid for unless a test calls addPurchase.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final List<String[]> owned = new ArrayList<>();

    public static boolean isBillingSupported(Context context) {
        return true;
    }

    /** {signedJson, signature, itemType} */
    public static List<String[]> getPurchases(String itemType) {
        List<String[]> purchases = new ArrayList<>();
        for (String[] purchase : owned) {
            if (purchase[2].equals(itemType)) {
                purchases.add(purchase);
            }
        }
        return purchases;
    }

    /**
     * No purchase screen opens and every SKU gets billing unavailable at once, unlike store
     * billing, which shows its purchase screen when billing is available.
     */
    public static int launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode) {
        Log.i("BillingService", "purchase flow for " + sku + ": billing unavailable");
        return RESULT_BILLING_UNAVAILABLE;
    }

    public static int consumePurchase(String token) {
        for (int i = owned.size() - 1; i >= 0; i--) {
            try {
                if (new JSONObject(owned.get(i)[0]).optString("purchaseToken").equals(token)) {
                    owned.remove(i);
                }
            } catch (JSONException e) {
            }
        }
        return RESULT_OK;
    }

    public static void addPurchase(String itemType, String signedJson, String signature) {
        owned.add(new String[]{signedJson, signature, itemType});
    }

    public static void clear() {
        owned.clear();
    }
}
