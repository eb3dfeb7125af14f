// Stand-in for the ad unit configuration that Prebid's BannerView bid response carries: only what this SDK
// calls. It holds the sizes it is given (the SDK takes the first as width and the last as height).
package org.prebid.mobile.api.rendering;

import java.util.List;

public class AdUnitConfiguration {

    private final List<Integer> sizes;

    public AdUnitConfiguration(List<Integer> sizes) {
        this.sizes = sizes;
    }

    public List<Integer> getSizes() {
        return sizes;
    }
}
