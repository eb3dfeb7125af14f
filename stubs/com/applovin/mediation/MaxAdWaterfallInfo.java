// Stand-in for AppLovin MAX's waterfall info: only what this SDK calls; it returns what it was given.
package com.applovin.mediation;

import java.util.List;

public class MaxAdWaterfallInfo {

    private final List<MaxNetworkResponseInfo> networkResponses;

    public MaxAdWaterfallInfo(List<MaxNetworkResponseInfo> networkResponses) {
        this.networkResponses = networkResponses;
    }

    public List<MaxNetworkResponseInfo> getNetworkResponses() {
        return networkResponses;
    }
}
