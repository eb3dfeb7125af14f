// Stand-in for Meta Audience Network's NativeBannerAd: only what this SDK calls.
package com.facebook.ads;

public class NativeBannerAd {

    private final String placementId;

    public NativeBannerAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
