package com.appharbr.sdk.engine.mediators.gam.rewarded;

import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * Holds the app's GAM rewarded ad once it has loaded.
 */
public class AHGamRewardedAd {

    private RewardedAd rewardedAd;

    public AHGamRewardedAd() {
    }

    /**
     * Null until setRewardedAd is called with the loaded ad.
     */
    public RewardedAd getGamRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
