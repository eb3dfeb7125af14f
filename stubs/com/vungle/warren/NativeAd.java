// Stand-in for Vungle's NativeAd: only what this SDK calls. It is also a reflection target: this SDK searches it for
// the Advertisement of its placement; the stand-in holds the one it is given.
package com.vungle.warren;

import com.vungle.warren.model.Advertisement;

public class NativeAd {

    private final String placementId;
    private final Advertisement advertisement;

    public NativeAd(String placementId, Advertisement advertisement) {
        this.placementId = placementId;
        this.advertisement = advertisement;
    }

    public String getPlacementId() {
        return placementId;
    }
}
