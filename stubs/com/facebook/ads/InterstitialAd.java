// Stand-in for Meta Audience Network's InterstitialAd: only what this SDK calls. It is also a reflection target: this
// SDK searches it for the ad's JSON, found by the keys its config names; the stand-in holds the JSON it is given.
package com.facebook.ads;

public class InterstitialAd implements Ad {

    private final String placementId;
    private final String adJson;

    public InterstitialAd() {
        this(null);
    }

    public InterstitialAd(String adJson) {
        this(null, adJson);
    }

    public InterstitialAd(String placementId, String adJson) {
        this.placementId = placementId;
        this.adJson = adJson;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}
