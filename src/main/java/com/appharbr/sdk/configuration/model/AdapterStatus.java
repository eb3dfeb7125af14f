package com.appharbr.sdk.configuration.model;

/**
 * Whether an integrated adapter's version is in the range this SDK supports.
 */
public enum AdapterStatus {
    /**
     * The adapter's version is within the supported range.
     */
    COMPLETE,
    /**
     * The adapter's version lies outside the supported range.
     */
    VERSION_MISMATCH
}
