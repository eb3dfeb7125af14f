// Stand-in for Prebid's PrebidNativeAd: only what this SDK calls. It holds the values it is given.
package org.prebid.mobile;

import java.util.List;

public class PrebidNativeAd {

    private final String title;
    private final String description;
    private final String sponsoredBy;
    private final String callToAction;
    private final String iconUrl;
    private final String imageUrl;
    private final List<NativeImage> images;

    public PrebidNativeAd(String title, String description, String sponsoredBy, String callToAction,
                          String iconUrl, String imageUrl, List<NativeImage> images) {
        this.title = title;
        this.description = description;
        this.sponsoredBy = sponsoredBy;
        this.callToAction = callToAction;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.images = images;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSponsoredBy() {
        return sponsoredBy;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<NativeImage> getImages() {
        return images;
    }
}
