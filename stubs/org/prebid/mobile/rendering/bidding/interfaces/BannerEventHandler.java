// Stand-in for Prebid's BannerEventHandler: only what this SDK calls. A class, so that it carries the fields the
// SDK reads by name: gamAdUnitId and embeddedBanner (the ad of the ad server, or null).
package org.prebid.mobile.rendering.bidding.interfaces;

public class BannerEventHandler {

    private final String gamAdUnitId;
    private final Object embeddedBanner;

    public BannerEventHandler(String gamAdUnitId, Object embeddedBanner) {
        this.gamAdUnitId = gamAdUnitId;
        this.embeddedBanner = embeddedBanner;
    }
}
