// Stand-in for the bid response that Prebid's BannerView holds: only what this SDK calls.
package org.prebid.mobile.api.rendering;

public class BidResponse {

    private final AdUnitConfiguration adUnitConfiguration;

    public BidResponse(AdUnitConfiguration adUnitConfiguration) {
        this.adUnitConfiguration = adUnitConfiguration;
    }

    public AdUnitConfiguration getAdUnitConfiguration() {
        return adUnitConfiguration;
    }
}
