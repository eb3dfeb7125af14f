// Stand-in for Prebid's RewardedEventHandler: only what this SDK calls. A class, so that it carries the field the
// SDK reads by name: gamAdUnitId.
package org.prebid.mobile.rendering.bidding.interfaces;

public class RewardedEventHandler {

    private final String gamAdUnitId;

    public RewardedEventHandler(String gamAdUnitId) {
        this.gamAdUnitId = gamAdUnitId;
    }
}
