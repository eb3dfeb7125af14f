// Stand-in for AppLovin MAX's MaxNetworkResponseInfo (a waterfall entry): only what this SDK calls; it returns what it
// was given.
package com.applovin.mediation;

import android.os.Bundle;

public class MaxNetworkResponseInfo {

    public enum AdLoadState {
        AD_LOADED
    }

    private final MaxMediatedNetworkInfo mediatedNetwork;
    private final AdLoadState adLoadState;
    private final Bundle credentials;

    public MaxNetworkResponseInfo(MaxMediatedNetworkInfo mediatedNetwork, AdLoadState adLoadState, Bundle credentials) {
        this.mediatedNetwork = mediatedNetwork;
        this.adLoadState = adLoadState;
        this.credentials = credentials;
    }

    public MaxMediatedNetworkInfo getMediatedNetwork() {
        return mediatedNetwork;
    }

    public AdLoadState getAdLoadState() {
        return adLoadState;
    }

    public Bundle getCredentials() {
        return credentials;
    }
}
