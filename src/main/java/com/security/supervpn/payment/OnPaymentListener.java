package com.security.supervpn.payment;

import com.security.supervpn.util.Purchase;

/**
 * Callbacks of PaymentManager: billing setup, the query of owned purchases, purchases and
 * consumed plans, and messages for the user.
 */
public interface OnPaymentListener {

	void onPaymentSetupCompleted();

	void onPaymentSetupFailed(String message);

	void onPaymentQueryCompleted();

	void onPaymentSuccess(Purchase purchase);

	void onPaymentConsumeSuccess(Purchase purchase);

	void onPaymentMessage(String message);
}
