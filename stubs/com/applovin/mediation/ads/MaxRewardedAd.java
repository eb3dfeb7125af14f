// Stand-in for AppLovin MAX's MaxRewardedAd: only what this SDK calls; it returns what it was given.
package com.applovin.mediation.ads;

public class MaxRewardedAd {

    private final String adUnitId;

    public MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
