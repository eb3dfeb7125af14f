package com.appharbr.sdk.engine.mediators.ironsource.interstitial;

/**
 * The app's ironSource interstitial ad, named by its placement.
 */
public class IronsourceInterstitialAd {

    /**
     * Final, so the ad stays tied to one placement.
     */
    private final String placementId;

    public IronsourceInterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
