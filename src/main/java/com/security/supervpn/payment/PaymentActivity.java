package com.security.supervpn.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.security.supervpn.R;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.core.BaseActivity;
import com.security.supervpn.request.Links;
import com.security.supervpn.request.RequestLink;
import com.security.supervpn.request.RequestListener;
import com.security.supervpn.request.RequestStringGet;
import com.security.supervpn.util.Constants;
import com.security.supervpn.util.IabBroadcastReceiver;
import com.security.supervpn.util.Purchase;

/**
 * The VIP plans of Payment, bought through PaymentManager, and the dialog to enter a sale or
 * friend code. An accepted sale code switches the 1- and 3-month plans to their sale SKUs.
 */
public class PaymentActivity extends BaseActivity implements OnPaymentListener, IabBroadcastReceiver.IabBroadcastListener, RequestListener {
	private static final String ACTION_SHOW_DIALOG_ENTER_CODE = "show_dialog_enter_code";
	private static final String TAG_SALE_CODE = "tag_sale_code";
	private PaymentManager paymentManager;
	private TextView saleText;
	/**
	 * POSTFIX_SALE20 or POSTFIX_SALE50 once a sale code is accepted, else null.
	 */
	private String salePostfix;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		saleText = findViewById(R.id.payment_sale);

		paymentManager = new PaymentManager(this, this, this);
		paymentManager.setupPayment();

		if (ACTION_SHOW_DIALOG_ENTER_CODE.equals(getIntent().getAction())) {
			showEnterCodeDialog(getIntent().getStringExtra(TAG_SALE_CODE));
		}
	}

	/**
	 * Joined to the plan buttons by android:onClick in the layout.
	 */
	public void onPlanClicked(View view) {
		switch (view.getId()) {
			case R.id.payment_1month:
				paymentManager.buyItem(saleSku(Payment.SKU_CONSUME_1MONTH));
				break;
			case R.id.payment_3month:
				paymentManager.buyItem(saleSku(Payment.SKU_CONSUME_3MONTH));
				break;
			case R.id.payment_subscribe:
				paymentManager.subscribeMonthlyItem(Payment.SKU_SUBSCRIBE_MONTHLY);
				break;
			case R.id.payment_enter_code:
				showEnterCodeDialog(null);
				break;
		}
	}

	private String saleSku(String sku) {
		return salePostfix == null ? sku : sku + "_" + salePostfix;
	}

	private void showEnterCodeDialog(String code) {
		final EditText input = new EditText(this);
		input.setHint(R.string.payment_code_hint);
		input.setText(code);
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.payment_enter_code)
				.setView(input)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, null)
				.show();
		// Set after show() so that an empty code leaves the dialog open.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String entered = input.getText().toString().trim();
				if (entered.isEmpty()) {
					input.setError(getString(R.string.payment_code_empty));
					return;
				}
				dialog.dismiss();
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
		} catch (Exception e) {
			AppTracker.error(this, e);
			reply = null;
		}
		if (reply == null) {
			Toast.makeText(this, R.string.network_no_connection, Toast.LENGTH_SHORT).show();
		} else if (reply.error != Constants.REQUEST_SUCCESS) {
			showMessage(reply.message);
		} else if (reply.sale == 20 || reply.sale == 50) {
			salePostfix = reply.sale == 50 ? Payment.POSTFIX_SALE50 : Payment.POSTFIX_SALE20;
			saleText.setText(getString(R.string.payment_sale, reply.sale));
			saleText.setVisibility(View.VISIBLE);
		} else {
			// A friend code was accepted: the refreshed user data holds it as sreferer.
			showMessage(reply.message);
			requestUserData(userManager.getUserIdToken(), null, null);
		}
	}

	@Override
	public void requestFail(String tag, VolleyError error) {
		Toast.makeText(this, R.string.network_no_connection, Toast.LENGTH_SHORT).show();
	}

	private void showMessage(String message) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
		userManager.setPurchaseStatus(paymentManager.getAvailablePurchaseStatus());
	}

	@Override
	public void onPaymentMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void receivedBroadcast() {
		paymentManager.queryInventory();
	}

	/**
	 * The app server's reply to a code: error, sale (20, 50, or 0 for a friend code) and message.
	 */
	private static class CodeReply {
		int error;
		int sale;
		String message;
	}
}
