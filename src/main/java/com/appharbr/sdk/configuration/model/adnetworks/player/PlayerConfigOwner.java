package com.appharbr.sdk.configuration.model.adnetworks.player;

/**
 * Who plays an ad's video; names the player entry in the configuration.
 */
public enum PlayerConfigOwner {
    /**
     * The config names are lowercase keys, unlike the constant names.
     */
    AD("ad"),
    PREBID("prebid");

    private final String configName;

    PlayerConfigOwner(String configName) {
        this.configName = configName;
    }

    public String getConfigName() {
        return configName;
    }
}
