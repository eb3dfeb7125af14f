/*
 * Mutable holder for the app's AdMob rewarded interstitial: the ad starts null,
 * setRewardedInterstitialAd stores the loaded ad, and the getter returns it.
 */
package com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

/**
 * Holds the app's AdMob rewarded interstitial ad once it has loaded.
 */
public class AHAdmobRewardedInterstitialAd {

    private RewardedInterstitialAd rewardedInterstitialAd;

    public AHAdmobRewardedInterstitialAd() {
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
