/*
 * Holds static helpers that call the app server with RequestLink and RequestStringGet and pass the
 * outcome on to a caller's RequestListener.
 */
package com.security.supervpn.util;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.gson.Gson;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.database.reward.RewardDetail;
import com.security.supervpn.request.Links;
import com.security.supervpn.request.RequestLink;
import com.security.supervpn.request.RequestListener;
import com.security.supervpn.request.RequestStringGet;
import com.security.supervpn.user.UserManager;

import de.blinkt.openvpn.core.VPNApplication;

/**
 * Requests to the app server that several screens share.
 */
public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    /**
     * Claims the reward of a watched video. The RewardDetail that the server answers is stored in
     * UserManager, and a traffic reward is added to the user's won traffic, before the listener
     * hears of it.
     */
    public static void rewardedVideo(RewardItem rewardItem, final RequestListener listener) {
        // The reward's type and amount go into the encrypted data after the standard parameters; a
        // null type is left out by param.
        String link = new RequestLink(Links.getLinkReward())
                .param("type", rewardItem.getType())
                .param("amount", String.valueOf(rewardItem.getAmount()))
                .buildEncrypt();
        // Not cached, so each claim reaches the server; every callback is passed through with the
        // tag "rewarded_video".
        RequestStringGet.newRequest(link, false, "rewarded_video", new RequestListener() {
            @Override
            public void requestStart(String tag) {
                listener.requestStart(tag);
            }

            @Override
            public void requestSuccess(String tag, String response) {
                // A body that Gson can't parse, or that parses to null, is logged and skipped, and
                // the caller still hears requestSuccess with the raw response.
                try {
                    RewardDetail rewardDetail = new Gson().fromJson(response, RewardDetail.class);
                    UserManager userManager = VPNApplication.getInstance().getUserManager();
                    // Only a free-traffic reward changes the won traffic; a sale-code reward is
                    // only stored.
                    if (rewardDetail.getType() == Constants.REWARDED_TYPE_FREE_MB) {
                        userManager.addWonTraffic(rewardDetail.getTraffic());
                    }
                    userManager.setRewardDetail(rewardDetail);
                } catch (Exception e) {
                    AppTracker.error(TAG, e);
                }
                // Outside the try, so the caller is told in every success case.
                listener.requestSuccess(tag, response);
            }

            @Override
            public void requestFail(String tag, VolleyError error) {
                listener.requestFail(tag, error);
            }
        }).request();
    }
}
