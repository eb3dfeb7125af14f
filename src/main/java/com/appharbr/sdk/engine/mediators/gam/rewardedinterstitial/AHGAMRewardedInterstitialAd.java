/*
 * Mutable holder for the app's GAM rewarded interstitial: the ad starts null,
 * setRewardedInterstitialAd stores the loaded ad, and the getter hands it back.
 */
package com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

/**
 * Holds the app's GAM rewarded interstitial ad once it has loaded.
 */
public class AHGAMRewardedInterstitialAd {

    private RewardedInterstitialAd rewardedInterstitialAd;

    public AHGAMRewardedInterstitialAd() {
    }

    /**
     * Returns null until the setter has run.
     */
    public RewardedInterstitialAd getRewardedInterstitialAd() {
        return rewardedInterstitialAd;
    }

    public void setRewardedInterstitialAd(RewardedInterstitialAd rewardedInterstitialAd) {
        this.rewardedInterstitialAd = rewardedInterstitialAd;
    }
}
