/*
 * Holds one listener given at construction and calls it on each broadcast that reaches the
 * receiver. The registering code chooses the action, here ACTION.
 */
package com.security.supervpn.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's broadcast that the purchases changed and tells its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";
    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored: the listener only learns that something changed.
        listener.receivedBroadcast();
    }

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }
}
