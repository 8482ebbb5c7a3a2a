/*
 * Reads the signing certificates from the package manager, hashes each one, and writes its Base64
 * to the log; nothing is returned.
 */
package com.security.supervpn.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.security.supervpn.core.AppTracker;

import java.security.MessageDigest;

/**
 * Logs the key hash (Base64 of the SHA-1) of each certificate that the app is signed with.
 */
public class FacebookUtil {
    private static final String TAG = "FacebookUtil";

    public static void getHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" is the JCA name of SHA-1; a new digest per certificate keeps the hashes
                // from mixing.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                AppTracker.log(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            // A failure, such as a package that can't be found, is logged and not thrown.
            AppTracker.error(TAG, e);
        }
    }
}
