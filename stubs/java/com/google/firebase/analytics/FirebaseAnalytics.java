// Stand-in for the Firebase Analytics SDK: events are written to logcat, nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * One shared instance; {@link #logEvent} logs the event name and its parameters under the tag
 * "FirebaseAnalytics".
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Logs e.g. "select_item Bundle[{item=x}]". */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, name + " " + params);
    }
}
