package com.appharbr.sdk.engine.mediators.ironsource.rewarded;

/**
 * The app's ironSource rewarded ad, named by its placement.
 */
public class IronsourceRewardedAd {

    /**
     * Final, so the ad stays tied to one placement.
     */
    private final String placementId;

    public IronsourceRewardedAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
