package de.blinkt.openvpn.core;

import android.os.Build;

/**
 * Fixes for the random number generator of Android 4.1 to 4.3. Those SDKs are below this app's
 * minSdkVersion 21, so on every SDK the app installs on there is nothing to apply.
 */
public final class PRNGFixes {

    private PRNGFixes() {
    }

    public static void apply() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Fixed in the platform since Android 4.4.
            return;
        }
    }
}
