package com.appharbr.sdk.engine.mediators.unity.interstitial;

/**
 * The app's Unity interstitial ad, named by its surfacing id.
 */
public class UnityInterstitialAd {

    /**
     * Final, so the ad stays tied to one surfacing id.
     */
    private final String surfacingId;

    public UnityInterstitialAd(String surfacingId) {
        this.surfacingId = surfacingId;
    }

    public String getSurfacingId() {
        return surfacingId;
    }
}
