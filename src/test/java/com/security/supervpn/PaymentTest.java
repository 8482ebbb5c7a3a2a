/*
 * Tests of upgrading and sale codes, run against BillingService and the in-memory app server in
 * AppServer. Purchases never complete: BillingService answers every purchase flow with billing
 * unavailable, and purchaseFlowFor() from the base class asserts the SKU each path asked for.
 * reward() claims a code through the request that a watched rewarded video makes. codeDialog()
 * opens PaymentActivity's code dialog already filled with that code. The tests cover an empty
 * code, a sale applied to the 3-month SKU, a code used twice, a non-JSON reply, an owned purchase
 * that fails its signature check, and the VIP offer shown when traffic runs low.
 */
package com.security.supervpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.reward.RewardItem;
import com.security.supervpn.core.MainActivity;
import com.security.supervpn.payment.PaymentActivity;
import com.security.supervpn.request.RequestListener;
import com.security.supervpn.user.TrafficCount;
import com.security.supervpn.util.NetworkUtils;

import de.blinkt.openvpn.core.VPNApplication;
import host.AppHost;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTestBase {
    static final String MONTHLY = "com.security.supervpn.subscribe_monthly";

    /** Claims a reward of that type from the app server, as a watched video does; returns a sale code's. */
    static String reward(final String type, final int amount) {
        // The listener ignores every callback; the result is read from the user's stored reward
        // after settle() instead of from the response.
        NetworkUtils.rewardedVideo(new RewardItem() {
            public String getType() {
                return type;
            }

            public int getAmount() {
                return amount;
            }
        }, new RequestListener() {
            public void requestStart(String tag) {
            }

            public void requestSuccess(String tag, String response) {
            }

            public void requestFail(String tag, VolleyError error) {
            }
        });
        AppHost.settle();
        // For type "2", AppServer stores a new sale code worth 20% for amounts below 50 and 50%
        // from 50 up; reward("2", 20) therefore yields a 20% code.
        return user().getRewardDetail().getCode();
    }

    static Activity codeDialog(String code) {
        // The action and the extra tell PaymentActivity to open its enter-code dialog at start,
        // with the code filled in.
        return AppHost.start(new Intent(VPNApplication.getInstance(), PaymentActivity.class)
                .setAction("show_dialog_enter_code").putExtra("tag_sale_code", code));
    }

    static EditText codeField() {
        return find(dialog().getWindow().getDecorView(), EditText.class);
    }

    @Test
    public void upgradingEndsInBillingUnavailableAndTheUserStaysFree() {
        click(main(), R.id.main_upgrade_vip);
        assertTrue(purchaseFlowFor(MONTHLY));
        Activity payment = AppHost.start(new Intent(VPNApplication.getInstance(), PaymentActivity.class));
        click(payment, R.id.payment_1month);
        assertTrue(purchaseFlowFor("com.security.supervpn.consume_1_month"));
        assertEquals("Billing unavailable", ShadowToast.getTextOfLatestToast());
        assertFalse(user().isVip());
    }

    @Test
    public void theCodeDialogRefusesEmptyAppliesASaleAndShowsTheServersRefusal() throws Exception {
        main();
        String code = reward("2", 20);
        Activity payment = codeDialog(code);
        EditText field = codeField();
        assertEquals(code, field.getText().toString());
        // An empty code is refused inside the dialog: an error is set on the field and the dialog
        // stays open, so no request is made.
        field.setText("");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(field.getError());
        assertTrue(dialog().isShowing());

        field.setText(code);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The code maps to a 20% sale, which is shown on the screen and switches the 3-month
        // button to the sale20 SKU.
        assertEquals("20% off", text(payment, R.id.payment_sale));
        click(payment, R.id.payment_3month);
        assertTrue(purchaseFlowFor("com.security.supervpn.consume_3_month_sale20"));

        // AppServer removes a sale code from its table when it is used, and this code is no user's
        // friend code, so the second entry is answered "Invalid code".
        click(payment, R.id.payment_enter_code);
        codeField().setText(code);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());

        // A reply that is not JSON is expected to surface as the no-connection toast rather than
        // as a code error.
        serveInstead("<html></html>", new CountDownLatch(0));
        click(payment, R.id.payment_enter_code);
        codeField().setText(code);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(payment.getString(R.string.network_no_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOwnedPurchaseWhoseSignatureFailsLeavesTheUserFree() {
        // An owned monthly subscription is stored whose signature the app's check is expected to
        // reject, so the start-up purchase check must leave the user free.
        BillingService.addPurchase(BillingService.ITEM_TYPE_SUBS,
                "{\"productId\":\"" + MONTHLY + "\",\"purchaseTime\":1,\"purchaseToken\":\"t\"}", "c2lnbmF0dXJl");
        main();
        assertFalse(user().isVip());
    }

    @Test
    public void aFreeUserLowOnTrafficIsOfferedVipAndBuyStartsTheSubscription() {
        // Uses 19/20 of the free allowance; the multiplication comes first, so a limit of 1000
        // gives 950 with no rounding loss. That is expected to bring up the VIP offer dialog when
        // main opens.
        TrafficCount.addTraffic(user().getMaxFreeTraffic() * 19 / 20);
        MainActivity main = main();
        View offer = dialog().getWindow().getDecorView();
        assertEquals(Html.fromHtml(main.getString(R.string.vip_suggestion_description)).toString(),
                ((TextView) offer.findViewById(R.id.vip_suggestion_description)).getText().toString());
        click(offer.findViewById(R.id.vip_suggestion_buy_vip));
        assertTrue(purchaseFlowFor(MONTHLY));
        // Buying closes the offer, so dialog() has nothing left to return.
        assertNull(dialog());
    }
}
