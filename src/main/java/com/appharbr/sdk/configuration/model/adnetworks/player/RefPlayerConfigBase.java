package com.appharbr.sdk.configuration.model.adnetworks.player;

import java.util.Collections;
import java.util.List;

/**
 * How to find an ad's video player.
 */
public class RefPlayerConfigBase {

    /** Package names of the player's view classes. */
    private List<String> playerViewPackageKeys;
    /** How deep to search the ad's objects for the player. */
    private Integer md;

    public RefPlayerConfigBase() {
    }

    /**
     * Null when the configuration sets no depth.
     */
    public Integer getMd() {
        return md;
    }

    /**
     * Empty when the configuration names none.
     */
    public List<String> getPlayerViewPackageKeys() {
        // The empty list returned here cannot be changed.
        return playerViewPackageKeys != null ? playerViewPackageKeys : Collections.emptyList();
    }
}
