/*
 * Creates a PaymentManager that sets up billing and queries owned purchases, and starts purchases
 * from the plan buttons. Codes typed into the dialog go to the server's code link. A reply with a
 * sale makes later one-time purchases use a sale SKU, and any other reply is shown as a toast.
 * Each purchase or consumed plan sets the user's purchase status to what PaymentManager finds
 * still running.
 */
package com.security.supervpn.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.security.supervpn.R;
import com.security.supervpn.core.BaseActivity;
import com.security.supervpn.request.Links;
import com.security.supervpn.request.RequestLink;
import com.security.supervpn.request.RequestListener;
import com.security.supervpn.request.RequestStringGet;
import com.security.supervpn.util.Constants;
import com.security.supervpn.util.IabBroadcastReceiver;
import com.security.supervpn.util.Purchase;

/** VIP plans and the dialog to enter a sale or friend code. */
public class PaymentActivity extends BaseActivity implements OnPaymentListener, IabBroadcastReceiver.IabBroadcastListener, RequestListener {
	private PaymentManager paymentManager;
	/**
	 * Null until a code reply grants a sale; after that it is appended to the one-time SKUs.
	 */
	private String salePostfix;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		paymentManager = new PaymentManager(this, this, this);
		paymentManager.setupPayment();
		// Another screen can open this one straight into the code dialog, prefilled with the
		// tag_sale_code extra.
		if ("show_dialog_enter_code".equals(getIntent().getAction())) {
			showEnterCodeDialog(getIntent().getStringExtra("tag_sale_code"));
		}
	}

	public void onPlanClicked(View view) {
		switch (view.getId()) {
			case R.id.payment_1month:
				paymentManager.buyItem(saleSku(Payment.SKU_CONSUME_1MONTH));
				break;
			case R.id.payment_3month:
				paymentManager.buyItem(saleSku(Payment.SKU_CONSUME_3MONTH));
				break;
			case R.id.payment_subscribe:
				// The subscription never takes the sale postfix.
				paymentManager.subscribeMonthlyItem(Payment.SKU_SUBSCRIBE_MONTHLY);
				break;
			case R.id.payment_enter_code:
				showEnterCodeDialog(null);
		}
	}

	private String saleSku(String sku) {
		// With a postfix set, SKU_CONSUME_1MONTH becomes SKU_CONSUME_1MONTH + "_" + the postfix.
		return salePostfix == null ? sku : sku + "_" + salePostfix;
	}

	private void showEnterCodeDialog(String code) {
		final EditText input = new EditText(this);
		input.setText(code);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.payment_enter_code).setView(input)
				.setPositiveButton(android.R.string.ok, null).show();
		// The click handler is replaced after show() so that it, not the dialog, decides when to
		// close: an empty code leaves the dialog open with an error.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String entered = input.getText().toString().trim();
				if (entered.isEmpty()) {
					input.setError(getString(R.string.payment_code_empty));
					return;
				}
				dialog.dismiss();
				// Not cached and tagged "code"; the reply comes back to requestSuccess or
				// requestFail below.
				RequestStringGet.newRequest(new RequestLink(Links.getLinkCode()).param("code", entered).buildEncrypt(), false, "code", PaymentActivity.this).request();
			}
		});
	}

	@Override
	public void requestStart(String tag) {
	}

	@Override
	public void requestSuccess(String tag, String response) {
		CodeReply reply;
		try {
			reply = new Gson().fromJson(response, CodeReply.class);
		} catch (RuntimeException e) { // a body that is not JSON
			requestFail(tag, null);
			return;
		}
		// A positive sale ends here without a toast. A sale of 50 picks POSTFIX_SALE50 and every
		// other positive value picks POSTFIX_SALE20, so 20 and 30 both give the 20 postfix.
		if (reply.error == Constants.REQUEST_SUCCESS && reply.sale > 0) {
			salePostfix = reply.sale == 50 ? Payment.POSTFIX_SALE50 : Payment.POSTFIX_SALE20;
			((TextView) findViewById(R.id.payment_sale)).setText(getString(R.string.payment_sale, reply.sale));
			return;
		}
		onPaymentMessage(reply.message);
		// A success with no sale still calls BaseActivity's requestUserData with the stored id
		// token.
		if (reply.error == Constants.REQUEST_SUCCESS) {
			requestUserData(userManager.getUserIdToken(), null, null);
		}
	}

	@Override
	public void requestFail(String tag, VolleyError error) {
		onPaymentMessage(getString(R.string.network_no_connection));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that PaymentManager doesn't claim go on to the base class.
		if (!paymentManager.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPaymentSetupCompleted() {
	}

	@Override
	public void onPaymentSetupFailed(String message) {
		onPaymentMessage(message);
	}

	@Override
	public void onPaymentQueryCompleted() {
	}

	@Override
	public void onPaymentSuccess(Purchase purchase) {
		userManager.setPurchaseStatus(paymentManager.getAvailablePurchaseStatus());
	}

	@Override
	public void onPaymentConsumeSuccess(Purchase purchase) {
		// A consumed one-time plan and a fresh purchase both end in the same status update.
		onPaymentSuccess(purchase);
	}

	@Override
	public void onPaymentMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void receivedBroadcast() {
		paymentManager.queryInventory();
	}

	private static class CodeReply {
		int error;
		int sale;
		String message;
	}
}
