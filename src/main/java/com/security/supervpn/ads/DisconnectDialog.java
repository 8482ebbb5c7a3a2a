/*
 * Builds and shows a confirm-disconnect alert. For a non-VIP user, a medium-rectangle AdMob banner
 * is loaded and set as the dialog's content view. Confirming stops the OpenVPN engine and then
 * sends IdleNotification the stop action. The built dialog is held in a field so that
 * isDialogShowing and dismissDisconnectDialog act on the latest one shown.
 */
package com.security.supervpn.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.security.supervpn.R;
import com.security.supervpn.notification.IdleNotification;
import com.security.supervpn.user.UserManager;

import de.blinkt.openvpn.OpenVpnEngine;

/**
 * Asks whether to disconnect, with an ad for a free user. Yes stops the tunnel and lets
 * IdleNotification start its reminder.
 */
public class DisconnectDialog {
    private final Activity activity;
    private final UserManager userManager;
    /**
     * Null until showDisconnectDialog first runs. Each call replaces it, so only the newest dialog
     * can be checked or dismissed through this object.
     */
    private AlertDialog dialog;

    public DisconnectDialog(Activity activity, UserManager userManager) {
        this.activity = activity;
        this.userManager = userManager;
    }

    public void showDisconnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(R.string.disconnect_message)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_disconnect, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        OpenVpnEngine.stop();
                        // Sent after the stop call, so the service gets the stop action only once
                        // the engine has been told to stop.
                        activity.startService(new Intent(activity, IdleNotification.class).setAction(IdleNotification.ACTION_STOP_CONNECT_VPN));
                    }
                });
        // A fresh ad view is built on each show. loadAd works asynchronously, so the dialog
        // appears at once and the ad fills in when it arrives.
        if (!userManager.isVip()) {
            AdView adView = new AdView(activity);
            adView.setAdUnitId(activity.getString(R.string.admob_main_rectangle_medium));
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.loadAd(new AdRequest.Builder().build());
            builder.setView(adView);
        }
        // show() both creates and displays the dialog; the returned instance is kept for the two
        // methods below.
        dialog = builder.show();
    }

    public boolean isDialogShowing() {
        // False before the first show and after a dismissal.
        return dialog != null && dialog.isShowing();
    }

    public void dismissDisconnectDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
