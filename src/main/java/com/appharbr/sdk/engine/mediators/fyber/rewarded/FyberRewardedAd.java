package com.appharbr.sdk.engine.mediators.fyber.rewarded;

/**
 * The app's Fyber rewarded ad, named by its placement.
 */
public class FyberRewardedAd {

    /**
     * Final, so the placement cannot change after construction.
     */
    private final String placementId;

    public FyberRewardedAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
