package com.appharbr.sdk.engine.mediators.unity.rewarded;

/**
 * The app's Unity rewarded ad, named by its placement.
 */
public class UnityRewardedAd {

    /**
     * Final, so the ad stays tied to one placement.
     */
    private final String placementId;

    public UnityRewardedAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
