package com.appharbr.sdk.configuration.model.adnetworks;

import java.util.List;

/**
 * An entry that finds the ad's JSON in its objects: a JSON holding at least {@code me} of
 * {@code keys}.
 */
public class RefJsonConfigAdNetworksDetails extends RefGenericConfigAdNetworksDetails {

    /** How many of the keys the JSON must hold. */
    private Integer me;
    private List<String> keys;
    /** The key whose value is wanted from the JSON found. */
    private String value;

    public RefJsonConfigAdNetworksDetails() {
    }

    /**
     * Null when the configuration omits it.
     */
    public Integer getMe() {
        return me;
    }

    /**
     * Null, not empty, when the configuration lists none.
     */
    public List<String> getKeys() {
        return keys;
    }

    public String getValue() {
        return value;
    }
}
