// Stand-in for the Google Sign-In SDK (an account service, not rebuilt): this machine has no signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

/** Sign-in state of the device. */
public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    /** The ID token of the device's signed-in account; there is none here, so null. */
    public static String getIdToken(Context context) {
        return null;
    }
}
