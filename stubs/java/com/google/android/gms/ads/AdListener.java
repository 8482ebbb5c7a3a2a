// Stand-in for the mobile ads SDK (not rebuilt): ad event callbacks, all empty by default.
package com.google.android.gms.ads;

/** Callers override the events they need; the defaults do nothing. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
