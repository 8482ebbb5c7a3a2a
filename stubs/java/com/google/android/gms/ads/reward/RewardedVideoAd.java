// Stand-in for the mobile ads SDK (not rebuilt): a rewarded video with no content, watched at once.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/** Loads on the main looper; show() reports opened, started, rewarded, then closed after 1 s. */
public class RewardedVideoAd {
    private static String rewardType = "1";
    private static int rewardAmount = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public static void setReward(String type, int amount) {
        rewardType = type;
        rewardAmount = amount;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores both arguments and fetches nothing, unlike the SDK, which requests an ad for the
     * unit.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * No video plays; the reward comes at once, unlike the SDK, where watching earns it.
     */
    public void show() {
        loaded = false;
        final String type = rewardType;
        final int amount = rewardAmount;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return type;
                    }

                    @Override
                    public int getAmount() {
                        return amount;
                    }
                });
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdClosed();
            }
        }, 1000);
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }
}
