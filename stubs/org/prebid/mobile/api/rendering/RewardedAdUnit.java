// Stand-in for Prebid's RewardedAdUnit: only what this SDK calls. It holds the event handler and the state it is
// given; the SDK reads the field interstitialAdUnitState by name (ready: "READY_TO_DISPLAY_PREBID"). It is also a
// reflection target, holding what it is given: the extras that name the winning bid, the network task holding the bid
// response, and the dialog the video shows in.
package org.prebid.mobile.api.rendering;

import org.prebid.mobile.rendering.bidding.interfaces.RewardedEventHandler;
import org.prebid.mobile.rendering.networking.BaseNetworkTask;
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo;

import java.util.Map;

public class RewardedAdUnit {

    private final RewardedEventHandler eventHandler;
    private final String interstitialAdUnitState;
    private final Map<String, String> extras;
    private final BaseNetworkTask networkTask;
    private final InterstitialVideo interstitialVideo;

    public RewardedAdUnit(RewardedEventHandler eventHandler, String interstitialAdUnitState) {
        this(eventHandler, interstitialAdUnitState, null, null, null);
    }

    public RewardedAdUnit(RewardedEventHandler eventHandler, String interstitialAdUnitState, Map<String, String> extras,
                          BaseNetworkTask networkTask, InterstitialVideo interstitialVideo) {
        this.eventHandler = eventHandler;
        this.interstitialAdUnitState = interstitialAdUnitState;
        this.extras = extras;
        this.networkTask = networkTask;
        this.interstitialVideo = interstitialVideo;
    }
}
