package com.appharbr.sdk.engine.adnetworks.inappbidding;

import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Implemented by the app to hand over the in-app bidding objects behind its ads.
 */
public interface InAppBidding {
    /**
     * Called with the ad's format and the mediation ad unit id it was loaded under.
     */
    Object getPrebidObject(AdFormat adFormat, String mediationAdUnitId);

    Object getNimbusObject(AdFormat adFormat, String mediationAdUnitId);
}
