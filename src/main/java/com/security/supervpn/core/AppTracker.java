/*
 * Static helpers. log and error write to android.util.Log under a tag made by tag(). The tracker
 * methods each send one analytics event with a single string parameter through the application's
 * default tracker.
 */
package com.security.supervpn.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import de.blinkt.openvpn.core.VPNApplication;

/**
 * Logging to logcat and analytics events. The source of a log line is a tag string, or any object
 * whose class name becomes the tag.
 */
public class AppTracker {

    /**
     * Examples: the string "ConnectVPN" stays as it is; a ListAppAdapter instance gives
     * "ListAppAdapter"; null gives "AppTracker".
     */
    private static String tag(Object source) {
        if (source instanceof String) {
            return (String) source;
        }
        return source == null ? "AppTracker" : source.getClass().getSimpleName();
    }

    public static void log(Object source, String msg) {
        // A null message is logged as the text "null".
        Log.d(tag(source), String.valueOf(msg));
    }

    public static void error(Object source, Object error) {
        // A Throwable is logged with its stack trace under the fixed text "error"; any other value
        // is logged as its string form.
        if (error instanceof Throwable) {
            Log.e(tag(source), "error", (Throwable) error);
        } else {
            Log.e(tag(source), String.valueOf(error));
        }
    }

    public static void trackerScreen(Activity activity) {
        logEvent("screen_view", "screen_name", activity.getClass().getSimpleName());
    }

    public static void trackerButton(Context context, String button) {
        logEvent("button_click", "button", button);
    }

    public static void trackerStatus(Context context, String status) {
        logEvent("status", "status", status);
    }

    /**
     * Each event carries exactly one key/value pair.
     */
    private static void logEvent(String event, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        VPNApplication.getInstance().getDefaultTracker().logEvent(event, bundle);
    }
}
