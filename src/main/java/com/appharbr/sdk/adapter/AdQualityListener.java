/*
 * Callbacks a mediation platform gets for ads it passes to verifyAd or onAdDisplayed. The manager
 * calls onAdNotVerified directly, with the network's id, name and current time, when no verifier
 * exists.
 */
package com.appharbr.sdk.adapter;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * The mediation platform's listener for the verification of the ads it hands over.
 */
public interface AdQualityListener {
    void onAdIncident(Object ad, AdFormat adFormat, String placement, int adNetworkId, String adNetworkName,
                      String adUnitId, AdBlockReason[] blockReasons, AdBlockReason[] reportReasons, long timestamp);

    /**
     * Goes to the display listener given to onAdDisplayed.
     */
    void onAdIncidentOnDisplay(Object ad, AdFormat adFormat, String placement, int adNetworkId, String adNetworkName,
                               String adUnitId, AdBlockReason[] blockReasons, AdBlockReason[] reportReasons, long timestamp);

    void onAdNotVerified(Object ad, AdFormat adFormat, DirectMediationAdNotVerifyReason reason, int adNetworkId,
                         String adNetworkName, long timestamp);

    void onAdVerified(Object ad, AdFormat adFormat, int adNetworkId, String adNetworkName, long timestamp);
}
