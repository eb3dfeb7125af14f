// Stand-in for Prebid's InterstitialEventHandler: only what this SDK calls. A class, so that it carries the field
// the SDK reads by name: gamAdUnitId.
package org.prebid.mobile.rendering.bidding.interfaces;

public class InterstitialEventHandler {

    private final String gamAdUnitId;

    public InterstitialEventHandler(String gamAdUnitId) {
        this.gamAdUnitId = gamAdUnitId;
    }
}
