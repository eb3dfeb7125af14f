// Stand-in for AppLovin MAX's MaxInterstitialAd: only what this SDK calls; it returns what it was given.
package com.applovin.mediation.ads;

public class MaxInterstitialAd {

    private final String adUnitId;

    public MaxInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
