package com.appharbr.sdk.engine;

/**
 * The verdict on an ad, from the weakest to the strongest; a result only moves up this order.
 */
public enum AdStateResult {
    /**
     * Order matters: AdResult compares ordinals, so a constant put in between changes which state
     * wins.
     */
    UNKNOWN,
    VERIFIED,
    REPORTED,
    BLOCKED
}
