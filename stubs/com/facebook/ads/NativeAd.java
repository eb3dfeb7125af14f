// Stand-in for Meta Audience Network's NativeAd: only what this SDK calls. It is also a reflection target: this SDK
// searches it for the ad's JSON, found by the keys its config names; the stand-in holds the JSON it is given.
package com.facebook.ads;

/**
 * Not an Ad here, unlike Meta's NativeAd.
 */
public class NativeAd {

    private final String placementId;
    private final String adJson;

    public NativeAd(String placementId, String adJson) {
        this.placementId = placementId;
        this.adJson = adJson;
    }

    public String getPlacementId() {
        return placementId;
    }
}
