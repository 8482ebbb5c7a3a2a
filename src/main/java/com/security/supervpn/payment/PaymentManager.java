package com.security.supervpn.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.BillingService;
import com.security.supervpn.R;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.util.Constants;
import com.security.supervpn.util.IabBroadcastReceiver;
import com.security.supervpn.util.Purchase;

import de.blinkt.openvpn.core.VPNApplication;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Billing through the store (BillingService): setup, the query of owned purchases, purchase flows
 * and the consumption of the 1- and 3-month plans, which are kept in the preferences. A purchase
 * counts only when its signature verifies against the app's public key. Callbacks run on the main
 * thread.
 */
public class PaymentManager {
	private static final String TAG = "PaymentManager";
	private static final int RC_REQUEST = 10001;
	private static final String PREF_CONSUMED_PLANS = "payment_consumed_plans";
	private static final long MONTH_MS = 30L * 24 * 60 * 60 * 1000;

	private final Activity activity;
	private final OnPaymentListener listener;
	private final IabBroadcastReceiver.IabBroadcastListener broadcastListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean paymentSetupCompleted = false;
	private boolean anyPaymentInQuery = false;
	/**
	 * The owned verified subscription that the last query or purchase found, else null.
	 */
	private Purchase subscription;

	public PaymentManager(Activity activity, OnPaymentListener listener, IabBroadcastReceiver.IabBroadcastListener broadcastListener) {
		this.activity = activity;
		this.listener = listener;
		this.broadcastListener = broadcastListener;
	}

	/**
	 * Connects to the store on the next turn of the main looper, then queries the owned purchases.
	 * The receiver stays registered for the activity's lifetime.
	 */
	public void setupPayment() {
		activity.registerReceiver(new IabBroadcastReceiver(broadcastListener), new IntentFilter(IabBroadcastReceiver.ACTION));
		handler.post(new Runnable() {
			@Override
			public void run() {
				paymentSetupCompleted = true;
				if (BillingService.isBillingSupported(activity)) {
					listener.onPaymentSetupCompleted();
					queryInventory();
				} else {
					listener.onPaymentSetupFailed(activity.getString(R.string.payment_billing_unavailable));
				}
			}
		});
	}

	/**
	 * True once setup has ended, whether it failed or not.
	 */
	public boolean isPaymentSetupCompleted() {
		return paymentSetupCompleted;
	}

	public boolean isAnyPaymentInQuery() {
		return anyPaymentInQuery;
	}

	/**
	 * Reads the owned subscription and consumes every owned plan, then reports the query completed.
	 */
	public void queryInventory() {
		anyPaymentInQuery = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				subscription = null;
				for (Purchase purchase : ownedPurchases(BillingService.ITEM_TYPE_SUBS)) {
					if (Payment.LIST_SUBSCRIPTION_SKUS.contains(purchase.getSku())) {
						subscription = purchase;
					}
				}
				for (Purchase purchase : ownedPurchases(BillingService.ITEM_TYPE_INAPP)) {
					if (Payment.LIST_CONSUME_SKUS.contains(purchase.getSku())) {
						consume(purchase);
					}
				}
				anyPaymentInQuery = false;
				listener.onPaymentQueryCompleted();
			}
		});
	}

	public void subscribeMonthlyItem(String sku) {
		launchPurchaseFlow(sku, BillingService.ITEM_TYPE_SUBS);
	}

	public void buyItem(String sku) {
		launchPurchaseFlow(sku, BillingService.ITEM_TYPE_INAPP);
	}

	/**
	 * On RESULT_OK the store shows its purchase screen, whose result comes to onActivityResult.
	 */
	private void launchPurchaseFlow(String sku, String itemType) {
		int response = BillingService.launchPurchaseFlow(activity, sku, itemType, RC_REQUEST);
		if (response == BillingService.RESULT_BILLING_UNAVAILABLE) {
			listener.onPaymentMessage(activity.getString(R.string.payment_billing_unavailable));
		} else if (response != BillingService.RESULT_OK) {
			listener.onPaymentMessage(activity.getString(R.string.payment_error, response));
		}
	}

	/**
	 * Handles the result of the store's purchase screen and returns true; false for any other
	 * request.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_REQUEST) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			Purchase purchase = verifiedPurchase(data.getStringExtra(BillingService.RESPONSE_INAPP_PURCHASE_DATA),
					data.getStringExtra(BillingService.RESPONSE_INAPP_SIGNATURE));
			if (purchase == null) {
				listener.onPaymentMessage(activity.getString(R.string.payment_verify_failed));
				return true;
			}
			if (Payment.LIST_SUBSCRIPTION_SKUS.contains(purchase.getSku())) {
				subscription = purchase;
			}
			listener.onPaymentSuccess(purchase);
			if (Payment.LIST_CONSUME_SKUS.contains(purchase.getSku())) {
				consume(purchase);
			}
		}
		return true;
	}

	/**
	 * The purchase that makes the user VIP now: the owned subscription, else a consumed plan within
	 * its months (30 days each), else null.
	 */
	public Purchase getAvailablePurchaseStatus() {
		if (subscription != null) {
			return subscription;
		}
		JSONArray plans = getConsumedPlans();
		for (int i = 0; i < plans.length(); i++) {
			JSONArray plan = plans.optJSONArray(i);
			Purchase purchase = verifiedPurchase(plan.optString(0), plan.optString(1));
			if (purchase != null) {
				int months = purchase.getSku().startsWith(Payment.SKU_CONSUME_3MONTH) ? 3 : 1;
				if (purchase.getPurchaseTime() + months * MONTH_MS > System.currentTimeMillis()) {
					return purchase;
				}
			}
		}
		return null;
	}

	private List<Purchase> ownedPurchases(String itemType) {
		List<Purchase> purchases = new ArrayList<>();
		for (String[] owned : BillingService.getPurchases(itemType)) {
			Purchase purchase = verifiedPurchase(owned[0], owned[1]);
			if (purchase != null) {
				purchases.add(purchase);
			}
		}
		return purchases;
	}

	/**
	 * Consumes a plan through the store and keeps it (signed JSON and signature) as a consumed plan.
	 */
	private void consume(Purchase purchase) {
		if (BillingService.consumePurchase(purchase.getToken()) != BillingService.RESULT_OK) {
			return;
		}
		JSONArray plans = getConsumedPlans().put(new JSONArray().put(purchase.getOriginalJson()).put(purchase.getSignature()));
		preferences().edit().putString(PREF_CONSUMED_PLANS, plans.toString()).apply();
		listener.onPaymentConsumeSuccess(purchase);
	}

	private JSONArray getConsumedPlans() {
		try {
			return new JSONArray(preferences().getString(PREF_CONSUMED_PLANS, "[]"));
		} catch (JSONException e) {
			AppTracker.error(TAG, e);
			return new JSONArray();
		}
	}

	private static SharedPreferences preferences() {
		return VPNApplication.getInstance().getPreferences();
	}

	/**
	 * The purchase when signature is the SHA1withRSA signature of signedJson under the app's public
	 * key, else null.
	 */
	private static Purchase verifiedPurchase(String signedJson, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(Constants.getBase64Code(), Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedJson.getBytes(StandardCharsets.UTF_8));
			if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return new Purchase(signedJson, signature);
			}
			AppTracker.log(TAG, "Purchase signature does not verify");
		} catch (Exception e) {
			AppTracker.error(TAG, e);
		}
		return null;
	}
}
