package com.appharbr.sdk.configuration.model.adnetworks;

/**
 * An entry that finds a text in the ad's objects.
 */
public class RefStringConfigAdNetworksDetails extends RefGenericConfigAdNetworksDetails {

    /** The text searched for. */
    private String key;
    /** The shortest value that counts as found. */
    private Integer ml;
    /** The pattern that picks the wanted part of the value. */
    private String reg;

    public RefStringConfigAdNetworksDetails() {
    }

    public String getKey() {
        return key;
    }

    /**
     * Null when the configuration omits it; no default is applied here.
     */
    public Integer getMl() {
        return ml;
    }

    public String getReg() {
        return reg;
    }
}
