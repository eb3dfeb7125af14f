package com.appharbr.sdk.engine.mediators.vungle.rewarded;

/**
 * The app's Vungle rewarded ad, named by its placement reference id.
 */
public class VungleRewardedAd {

    /**
     * Final, so the ad stays tied to the reference id it was built with.
     */
    private final String placementReferenceId;

    public VungleRewardedAd(String placementReferenceId) {
        this.placementReferenceId = placementReferenceId;
    }

    public String getPlacementReferenceId() {
        return placementReferenceId;
    }
}
