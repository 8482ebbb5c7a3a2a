/*
 * Wraps BillingService for one activity. setupPayment checks billing support and then queries
 * owned subscriptions and one-time items, and onActivityResult takes the result of a purchase
 * flow. Every purchase goes through verifiedPurchase. A verified subscription is held in memory,
 * while a verified one-time plan is consumed at the store and its signed data is saved in
 * preferences, where getAvailablePurchaseStatus re-verifies it. Setup and queries run as tasks
 * posted to the main thread.
 */
package com.security.supervpn.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Billing through the store; only purchases signed with the app's key count.
 */
public class PaymentManager {
	private static final int RC_REQUEST = 10001;
	private static final String PREF_CONSUMED_PLANS = "payment_consumed_plans";
	/**
	 * 30 days, 2,592,000,000 ms; the long literal matters because that product passes the int
	 * range.
	 */
	private static final long MONTH_MS = 30L * 24 * 60 * 60 * 1000;

	private final Activity activity;
	private final OnPaymentListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean paymentSetupCompleted;
	private boolean anyPaymentInQuery;
	private Purchase subscription;

	public PaymentManager(Activity activity, OnPaymentListener listener, IabBroadcastReceiver.IabBroadcastListener broadcastListener) {
		this.activity = activity;
		this.listener = listener;
		// Registered on the activity for the store's purchases-updated action, so each such
		// broadcast reaches the given listener.
		activity.registerReceiver(new IabBroadcastReceiver(broadcastListener), new IntentFilter(IabBroadcastReceiver.ACTION));
	}

	public void setupPayment() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Set before the support check, so isPaymentSetupCompleted turns true whether
				// setup succeeded or failed.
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

	public boolean isPaymentSetupCompleted() {
		return paymentSetupCompleted;
	}

	public boolean isAnyPaymentInQuery() {
		return anyPaymentInQuery;
	}

	public void queryInventory() {
		// Set at once but cleared only when the posted task has run, so callers see a query as
		// running from this call on.
		anyPaymentInQuery = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Cleared so that a subscription the store no longer returns stops counting.
				subscription = null;
				// Subscriptions are read first, so by the time one-time items are consumed and the
				// listener hears of them, any current subscription is already held.
				for (String type : new String[]{BillingService.ITEM_TYPE_SUBS, BillingService.ITEM_TYPE_INAPP}) {
					for (String[] owned : BillingService.getPurchases(type)) {
						own(verifiedPurchase(owned[0], owned[1]));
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

	private void launchPurchaseFlow(String sku, String itemType) {
		if (BillingService.launchPurchaseFlow(activity, sku, itemType, RC_REQUEST) != BillingService.RESULT_OK) {
			listener.onPaymentMessage(activity.getString(R.string.payment_billing_unavailable));
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_REQUEST) {
			return false;
		}
		// A cancelled or empty result is still claimed with true, so it never reaches the
		// activity's base handler.
		if (resultCode == Activity.RESULT_OK && data != null) {
			Purchase purchase = verifiedPurchase(data.getStringExtra(BillingService.RESPONSE_INAPP_PURCHASE_DATA),
					data.getStringExtra(BillingService.RESPONSE_INAPP_SIGNATURE));
			if (purchase != null) {
				own(purchase);
				// For a one-time plan the listener has already heard onPaymentConsumeSuccess from
				// own.
				listener.onPaymentSuccess(purchase);
			}
		}
		return true;
	}

	public Purchase getAvailablePurchaseStatus() {
		if (subscription != null) {
			return subscription;
		}
		JSONArray plans = consumedPlans();
		for (int i = 0; i < plans.length(); i++) {
			JSONArray plan = plans.optJSONArray(i);
			Purchase purchase = verifiedPurchase(plan.optString(0), plan.optString(1));
			// Worked case: a 3-month plan bought at time t counts while t + 3 × 2,592,000,000 ms
			// is later than now. startsWith lets sale-suffixed 3-month SKUs count three months
			// too. The first running plan in stored order is returned.
			if (purchase != null && purchase.getPurchaseTime() + MONTH_MS
					* (purchase.getSku().startsWith(Payment.SKU_CONSUME_3MONTH) ? 3 : 1) > System.currentTimeMillis()) {
				return purchase;
			}
		}
		return null;
	}

	private void own(Purchase purchase) {
		if (purchase == null) {
			return;
		}
		if (Payment.LIST_SUBSCRIPTION_SKUS.contains(purchase.getSku())) {
			subscription = purchase;
		} else if (Payment.LIST_CONSUME_SKUS.contains(purchase.getSku())) {
			BillingService.consumePurchase(purchase.getToken());
			// The signed JSON and signature are kept as a pair so the plan can be re-verified
			// later without asking the store.
			JSONArray plans = consumedPlans().put(new JSONArray().put(purchase.getOriginalJson()).put(purchase.getSignature()));
			VPNApplication.getInstance().getPreferences().edit().putString(PREF_CONSUMED_PLANS, plans.toString()).apply();
			listener.onPaymentConsumeSuccess(purchase);
		}
	}

	private JSONArray consumedPlans() {
		try {
			return new JSONArray(VPNApplication.getInstance().getPreferences().getString(PREF_CONSUMED_PLANS, "[]"));
		} catch (JSONException e) {
			// A malformed stored value reads as no plans.
			return new JSONArray();
		}
	}

	private static Purchase verifiedPurchase(String signedJson, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(Constants.getBase64Code(), Base64.DEFAULT))));
			verifier.update(signedJson.getBytes("UTF-8"));
			if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return new Purchase(signedJson, signature);
			}
		} catch (Exception e) {
			// Any failure, such as a null string or bad Base64, ends in a log entry and null, the
			// same as a bad signature.
			AppTracker.error("PaymentManager", e);
		}
		return null;
	}
}
