/*
 * Each getter reads the app's SharedPreferences afresh and each setter writes with apply. Only the
 * purchase status and the reward detail live in fields, so they are lost when the object goes.
 * Counters are updated by read-then-write under the object's lock. Free traffic combines the fixed
 * allowance from Constants with traffic won, and the warning compares that total with
 * TrafficCount.
 */
package com.security.supervpn.user;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.security.supervpn.database.reward.RewardDetail;
import com.security.supervpn.util.Constants;
import com.security.supervpn.util.Purchase;

import de.blinkt.openvpn.core.VPNApplication;

import java.util.UUID;

/**
 * The user's state: the device id that the server knows the user by, the user's data, purchase
 * status, free traffic, rewards and a few flags, kept in the app's preferences.
 */
public class UserManager {
    private static final String KEY_SHOW_TUTORIAL = "show_tutorial";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_ID_TOKEN = "user_id_token";
    private static final String KEY_USER_DETAIL = "user_detail";
    private static final String KEY_LAST_LOCATION = "last_connected_location";
    private static final String KEY_WON_TRAFFIC = "won_traffic";
    private static final String KEY_IDLE_TIMES = "idle_time_connect_vpn";
    private static final String KEY_SHOW_TIP_REWARDED_VIDEO = "show_tip_rewarded_video";

    /**
     * Null means not VIP; PaymentActivity sets it from PaymentManager's running purchase.
     */
    private Purchase purchaseStatus;
    /**
     * The last reward that the server answered for a watched video.
     */
    private RewardDetail rewardDetail;

    private static SharedPreferences preferences() {
        return VPNApplication.getInstance().getPreferences();
    }

    public boolean needToShowTutorial() {
        // Defaults to true, so the tutorial shows until disableShowTutorial is called.
        return preferences().getBoolean(KEY_SHOW_TUTORIAL, true);
    }

    public void disableShowTutorial() {
        preferences().edit().putBoolean(KEY_SHOW_TUTORIAL, false).apply();
    }

    /**
     * Made once per install: a random UUID with the flavour's postfix.
     */
    public synchronized String getDeviceId() {
        String deviceId = preferences().getString(KEY_DEVICE_ID, null);
        // The method is synchronized, and apply updates the preferences in memory at once, so two
        // first calls in a row can't make two different ids.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString() + Constants.getPostFixUUID();
            preferences().edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public String getUserIdToken() {
        return preferences().getString(KEY_ID_TOKEN, null);
    }

    public void setUserIdToken(String idToken) {
        preferences().edit().putString(KEY_ID_TOKEN, idToken).apply();
    }

    public UserDetail getUserDetail() {
        String json = preferences().getString(KEY_USER_DETAIL, null);
        // Stored as Gson JSON by setUserDetail and parsed anew on each call, so each call returns
        // a new object.
        return json == null ? null : new Gson().fromJson(json, UserDetail.class);
    }

    public void setUserDetail(UserDetail userDetail) {
        // A null detail stores null, which SharedPreferences treats as removing the key.
        preferences().edit().putString(KEY_USER_DETAIL, userDetail == null ? null : new Gson().toJson(userDetail)).apply();
    }

    public Purchase getPurchaseStatus() {
        return purchaseStatus;
    }

    public void setPurchaseStatus(Purchase purchase) {
        purchaseStatus = purchase;
    }

    public boolean isVip() {
        return purchaseStatus != null;
    }

    public long getMaxFreeTraffic() {
        // Won traffic defaults to 0, so a user with no rewards gets the plain Constants allowance.
        return Constants.getMaxFreeTraffic() + preferences().getLong(KEY_WON_TRAFFIC, 0);
    }

    public synchronized void addWonTraffic(long bytes) {
        preferences().edit().putLong(KEY_WON_TRAFFIC, preferences().getLong(KEY_WON_TRAFFIC, 0) + bytes).apply();
    }

    /**
     * A free user with less than a tenth of the maximum free traffic left.
     */
    public boolean isWarningTrafficLeft() {
        long max = getMaxFreeTraffic();
        // With a maximum of 1000 MB and 950 MB used, 50 MB are left, under 1000 / 10 = 100, so it
        // warns. Use beyond the maximum leaves a negative amount and warns too.
        return !isVip() && max - TrafficCount.getTraffic() < max / 10;
    }

    public String getLastConnectedLocation() {
        return preferences().getString(KEY_LAST_LOCATION, null);
    }

    public void setLastConnectedLocation(String countryShort) {
        preferences().edit().putString(KEY_LAST_LOCATION, countryShort).apply();
    }

    public int getTotalUnReadNotifications() {
        return VPNApplication.getInstance().getDatabase().countUnreadNotifications();
    }

    public synchronized int addIdleTimeConnectVPN() {
        // Returns the new count: the first call after a reset gives 1.
        int times = preferences().getInt(KEY_IDLE_TIMES, 0) + 1;
        preferences().edit().putInt(KEY_IDLE_TIMES, times).apply();
        return times;
    }

    public void removeIdleTimeConnectVPN() {
        // Resets the count to 0 instead of removing the key.
        preferences().edit().putInt(KEY_IDLE_TIMES, 0).apply();
    }

    public boolean shouldShowRewardedVideo() {
        UserDetail userDetail = getUserDetail();
        // False until user data has been stored.
        return userDetail != null && userDetail.isRewardedVideo();
    }

    public RewardDetail getRewardDetail() {
        return rewardDetail;
    }

    public void setRewardDetail(RewardDetail rewardDetail) {
        this.rewardDetail = rewardDetail;
    }

    public static boolean showShowTipRewardedVideo() {
        return preferences().getBoolean(KEY_SHOW_TIP_REWARDED_VIDEO, true);
    }

    public static void disableShowTipRewardedVideo() {
        preferences().edit().putBoolean(KEY_SHOW_TIP_REWARDED_VIDEO, false).apply();
    }
}
