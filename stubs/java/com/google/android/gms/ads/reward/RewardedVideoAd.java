// Stand-in for the mobile ads SDK (not rebuilt): a rewarded video with no content that is watched to the end at once.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * {@link #loadAd} reports onRewardedVideoAdLoaded on the main looper. {@link #show()} (only when
 * loaded; the ad is no longer loaded after) reports opened, started and onRewarded on the main
 * looper in that order, then closed 1000 ms later (the user looking at the finished video).
 */
public class RewardedVideoAd {
    private static final long CLOSE_DELAY_MS = 1000;

    /** The reward the ad unit is configured with. */
    private static String rewardType = "1";
    private static int rewardAmount = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loading;
    private boolean loaded;

    /** Sets the reward that later shown ads give. */
    public static void setReward(String type, int amount) {
        rewardType = type;
        rewardAmount = amount;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** A load already under way absorbs a repeated call, so each load reports once. */
    public void loadAd(String adUnitId, AdRequest request) {
        if (loading) {
            return;
        }
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final String type = rewardType;
        final int amount = rewardAmount;
        final RewardItem item = new RewardItem() {
            @Override
            public String getType() {
                return type;
            }

            @Override
            public int getAmount() {
                return amount;
            }
        };
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoStarted();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewarded(item);
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdClosed();
                }
            }
        }, CLOSE_DELAY_MS);
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }
}
