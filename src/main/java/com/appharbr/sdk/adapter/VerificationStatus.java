package com.appharbr.sdk.adapter;

/**
 * Tells the mediation platform whether to hold an ad back until its verification result comes.
 */
public enum VerificationStatus {
    /**
     * Also returned when no verifier exists for the pair.
     */
    DO_NOT_WAIT,
    WAIT_FOR_DIAGNOSING
}
