package com.appharbr.sdk.engine.listeners;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Also told of incidents that only report an ad.
 */
public interface AHIncident extends AHListener {
    /**
     * Unlike onAdBlocked, this gets the network and ad unit, and keeps report reasons apart from
     * block reasons.
     */
    void onAdIncident(Object ad, String placement, AdSdk adSdk, String adUnit, AdFormat adFormat,
                      AdBlockReason[] blockReasons, AdBlockReason[] reportReasons);
}
