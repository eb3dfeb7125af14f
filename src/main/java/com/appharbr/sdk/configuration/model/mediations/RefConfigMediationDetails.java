package com.appharbr.sdk.configuration.model.mediations;

/**
 * A mediation's section of the backend's configuration.
 */
public class RefConfigMediationDetails {

    /** How deep to search the mediation's objects. */
    private Integer md;

    public RefConfigMediationDetails() {
    }

    /**
     * Null when the configuration sets no depth.
     */
    public Integer getMd() {
        return md;
    }
}
