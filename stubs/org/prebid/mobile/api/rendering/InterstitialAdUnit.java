// Stand-in for Prebid's InterstitialAdUnit: only what this SDK calls. It holds the event handler and the state
// it is given; the SDK reads the field interstitialAdUnitState by name (ready: "READY_TO_DISPLAY_PREBID").
package org.prebid.mobile.api.rendering;

import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler;

public class InterstitialAdUnit {

    private final InterstitialEventHandler eventHandler;
    private final String interstitialAdUnitState;

    public InterstitialAdUnit(InterstitialEventHandler eventHandler, String interstitialAdUnitState) {
        this.eventHandler = eventHandler;
        this.interstitialAdUnitState = interstitialAdUnitState;
    }
}
