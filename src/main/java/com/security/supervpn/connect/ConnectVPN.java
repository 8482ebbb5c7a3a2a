/*
 * Runs one connect attempt as a short-lived screen. onCreate reads the two country extras and asks
 * the platform for VPN consent. Once consent is granted, or already held, onActivityResult
 * requests the profile for countryShort, and the reply comes back through the RequestListener
 * methods. A success reply starts the engine, records the location and finishes. Any other reply,
 * a parse error or a network failure ends in a non-cancelable dialog. The countryShort and
 * countryLong fields are set in onCreate and read by every later step.
 */
package com.security.supervpn.connect;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.security.supervpn.R;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.database.LocationObject;
import com.security.supervpn.notification.IdleNotification;
import com.security.supervpn.request.Links;
import com.security.supervpn.request.RequestLink;
import com.security.supervpn.request.RequestListener;
import com.security.supervpn.request.RequestStringGet;
import com.security.supervpn.util.Constants;

import de.blinkt.openvpn.OpenVpnEngine;
import de.blinkt.openvpn.core.VPNApplication;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Connects to the location of the countryShort and countryLong extras: asks for VPN permission,
 * gets the location's profile from the app server and starts the tunnel with it, then opens the
 * app of the packageName extra, if any. When no profile can be had it offers to change location,
 * which ends it with RESULT_OK.
 */
public class ConnectVPN extends AppCompatActivity implements RequestListener {
    private static final String TAG = "ConnectVPN";
    /**
     * The request code matched in onActivityResult; results for any other code are ignored there.
     */
    private static final int REQUEST_VPN_PERMISSION = 70;
    private String countryShort;
    private String countryLong;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTracker.trackerScreen(this);
        setContentView(R.layout.activity_connect);
        countryShort = getIntent().getStringExtra("countryShort");
        countryLong = getIntent().getStringExtra("countryLong");
        ((TextView) findViewById(R.id.connect_status)).setText(getString(R.string.connect_connecting, countryLong));
        // prepare returns null when this app already holds VPN consent, so no system dialog is
        // needed then.
        Intent permission = VpnService.prepare(this);
        if (permission != null) {
            startActivityForResult(permission, REQUEST_VPN_PERMISSION);
        } else {
            // Calls the result handler directly with RESULT_OK so that both paths share one
            // continuation.
            onActivityResult(REQUEST_VPN_PERMISSION, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VPN_PERMISSION) {
            return;
        }
        // The user refused consent, so the screen closes without asking the server. With no result
        // set, the caller sees RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        String link = new RequestLink(Links.getLinkProfile()).param("country", countryShort).buildEncrypt();
        // "profile" is the tag handed back to the listener callbacks. The wait is bounded by
        // Constants.VPN_SERVER_TIMEOUT.
        RequestStringGet.newRequest(link, false, "profile", this).timeout(Constants.VPN_SERVER_TIMEOUT).request();
    }

    @Override
    public void requestStart(String tag) {
    }

    @Override
    public void requestSuccess(String tag, String response) {
        // Starts as the raw response, so if parsing fails below, the dialog shows the raw text.
        String message = response;
        try {
            JsonObject reply = new Gson().fromJson(response, JsonObject.class);
            // Example: a reply whose "error" equals REQUEST_SUCCESS connects with its "profile"
            // string; any other value shows its "message". A missing key makes get return null and
            // the call on it throw, and a null parse result does the same. Both are caught, so the
            // raw response is shown.
            if (reply.get("error").getAsInt() == Constants.REQUEST_SUCCESS) {
                connect(reply.get("profile").getAsString());
                return;
            }
            message = reply.get("message").getAsString();
        } catch (Exception e) {
            AppTracker.error(TAG, e);
        }
        showChangeLocation(message);
    }

    @Override
    public void requestFail(String tag, VolleyError error) {
        // A network failure or timeout gets the fixed no-profile text instead of a server message.
        showChangeLocation(getString(R.string.connect_no_profile));
    }

    /**
     * Starts the tunnel and records the location before leaving. The profile string is passed to
     * the engine as received.
     */
    private void connect(String profile) {
        OpenVpnEngine.start(this, profile);
        // Stores countryShort as the user's last connected location.
        VPNApplication.getInstance().getUserManager().setLastConnectedLocation(countryShort);
        // Marks this location as the one currently connected, so other screens can read which
        // country is in use.
        VpnStatus.setCurrentVPNConnected(new LocationObject.LocationDetail(countryShort, countryLong));
        startService(new Intent(this, IdleNotification.class).setAction(IdleNotification.ACTION_START_CONNECT_VPN));
        String packageName = getIntent().getStringExtra("packageName");
        // A missing extra, or a package with no launcher entry, simply skips opening an app.
        if (packageName != null) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null) {
                startActivity(launch);
            }
        }
        // Finishes without setResult, so the caller gets RESULT_CANCELED here too; only the
        // change-location button returns RESULT_OK.
        finish();
    }

    private void showChangeLocation(String message) {
        // A reply can arrive after the screen is already finishing. In that case no dialog is
        // shown on it.
        if (isFinishing()) {
            return;
        }
        // Not cancelable, so back and outside taps do nothing and the screen always ends through
        // one of the two buttons.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.button_change_location, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // RESULT_OK is the only signal to the caller that the user wants another
                        // location; Cancel finishes with the default RESULT_CANCELED.
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
