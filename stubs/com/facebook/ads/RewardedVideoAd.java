// Stand-in for Meta Audience Network's RewardedVideoAd: only what this SDK calls.
package com.facebook.ads;

public class RewardedVideoAd implements Ad {

    private final String placementId;

    public RewardedVideoAd(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}
