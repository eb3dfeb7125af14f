// Stand-in for AppLovin MAX's MaxAd: only what this SDK calls. Getters return what it was given; networkAd holds the
// serving network's own ad object, which this SDK's reflection search looks for inside the MaxAd.
package com.applovin.mediation;

import android.util.Size;

public class MaxAd {

    private final String adUnitId;
    private final String creativeId;
    private final String networkName;
    private final String networkPlacement;
    private final Size size;
    private final MaxAdWaterfallInfo waterfall;
    private final Object networkAd;

    public MaxAd(String adUnitId, String creativeId, String networkName, String networkPlacement, Size size,
                 MaxAdWaterfallInfo waterfall, Object networkAd) {
        this.adUnitId = adUnitId;
        this.creativeId = creativeId;
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.size = size;
        this.waterfall = waterfall;
        this.networkAd = networkAd;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    public Size getSize() {
        return size;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }
}
