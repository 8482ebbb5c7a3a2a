// Stand-in for the mobile ads SDK (not rebuilt): the reward a finished rewarded video gives.
package com.google.android.gms.ads.reward;

/** Reward type and amount, as configured on the ad unit. */
public interface RewardItem {
    String getType();

    int getAmount();
}
