/*
 * Shared setup and helpers for the app's Robolectric tests. Before each test, the app server
 * starts and billing, VPN permission, VPN state and the location list are reset. After each test,
 * the host and server are torn down, the interstitial load time is reset and any replacement
 * server is stopped. The helpers drive the UI through AppHost. A click settles the host and
 * returns the activity it reports. find walks a view tree, dialog reads the latest showing dialog,
 * and serveInstead swaps the server for one with a fixed, gated reply.
 */
package com.security.supervpn;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.google.android.gms.ads.InterstitialAd;
import com.security.supervpn.core.MainActivity;
import com.security.supervpn.user.UserManager;

import appserver.AppServer;
import de.blinkt.openvpn.core.VPNApplication;
import de.blinkt.openvpn.core.VpnStatus;
import host.AppHost;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;

/** Each test starts with the app server up, no VPN and an empty store; the host runs the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The replacement server from serveInstead, static so the after step can stop it; null when
     * none is running.
     */
    private static HttpServer otherServer;

    @Before
    public void startServer() {
        AppServer.start();
        BillingService.clear();
        ShadowVpnService.setPrepareResult(null); // the user has allowed the VPN before
        // VpnStatus keeps its state in static fields, so this not-connected update clears the
        // state, byte totals and connected location a previous test left behind.
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        VpnStatus.setLocation(null);
    }

    @After
    public void stopAll() {
        AppHost.reset();
        AppServer.stop();
        InterstitialAd.setLoadTime(0);
        if (otherServer != null) {
            otherServer.stop(0);
            otherServer = null;
        }
    }

    /** Puts in the app server's place one that answers every request with that body once the gate opens. */
    static void serveInstead(final String body, final CountDownLatch gate) throws IOException {
        AppServer.stop();
        // Binds loopback port 8090, the app server's port, as InviteTest's direct request shows,
        // so the app reaches this server instead. Stopping AppServer first frees the port.
        otherServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8090), 0);
        otherServer.createContext("/", exchange -> {
            try {
                // Waits at most 10 seconds for the gate, then replies anyway; a latch of 0 replies
                // at once.
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and still sends the reply.
                Thread.currentThread().interrupt();
            }
            // The length sent in the headers is the UTF-8 byte count, not the character count.
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        otherServer.start();
    }

    static UserManager user() {
        return VPNApplication.getInstance().getUserManager();
    }

    /** Launches the app past the tutorial, as a later start does. */
    static MainActivity main() {
        user().disableShowTutorial();
        return (MainActivity) AppHost.launch();
    }

    static Activity click(View view) {
        view.performClick();
        return AppHost.settle();
    }

    static Activity click(Activity activity, int id) {
        return click(activity.findViewById(id));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The first view of that type in the tree, or null. */
    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search: the view itself, then each child's subtree in order. A view that is
        // not a group has no children to visit.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is showing, so a dismissed one gives null; the
        // cast expects an AlertDialog.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Whether the store stand-in was asked for a purchase flow of that SKU. */
    static boolean purchaseFlowFor(String sku) {
        // Searches the lines logged under the BillingService tag. The trailing colon stops one SKU
        // from matching another that starts with it.
        return ShadowLog.getLogsForTag("BillingService").toString().contains("purchase flow for " + sku + ":");
    }

    static Activity clickDialog(int which) {
        return click(dialog().getButton(which));
    }
}
