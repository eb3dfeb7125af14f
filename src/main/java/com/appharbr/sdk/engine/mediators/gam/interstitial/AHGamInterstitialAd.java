/*
 * Holder for one GAM interstitial: the field starts null, setInterstitialAd stores the loaded ad,
 * and getGamInterstitialAd returns it.
 */
package com.appharbr.sdk.engine.mediators.gam.interstitial;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

/**
 * Holds the app's GAM interstitial ad once it has loaded.
 */
public class AHGamInterstitialAd {

    private AdManagerInterstitialAd interstitialAd;

    public AHGamInterstitialAd() {
    }

    /**
     * Null until setInterstitialAd is called.
     */
    public AdManagerInterstitialAd getGamInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(AdManagerInterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }
}
