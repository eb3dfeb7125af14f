package com.appharbr.sdk.configuration.model.adnetworks

/**
 * An entry that polls for an object which appears only after the ad loads. Destructures as
 * (initialDelayMS, timeoutMS, delayMultiplayer).
 */
data class RefDynamicPollerConfigAdNetworksDetails(
    var initialDelayMS: Long = 0,
    var timeoutMS: Long = 0,
    /** What each wait between polls is multiplied by. */
    var delayMultiplayer: Int = 0,
) : RefGenericConfigAdNetworksDetails()
