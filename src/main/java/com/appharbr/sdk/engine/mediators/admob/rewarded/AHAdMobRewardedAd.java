package com.appharbr.sdk.engine.mediators.admob.rewarded;

import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * Holds the app's AdMob rewarded ad once it has loaded.
 */
public class AHAdMobRewardedAd {

    private RewardedAd rewardedAd;

    public AHAdMobRewardedAd() {
    }

    /**
     * Null until setRewardedAd gives the loaded ad.
     */
    public RewardedAd getAdMobRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
