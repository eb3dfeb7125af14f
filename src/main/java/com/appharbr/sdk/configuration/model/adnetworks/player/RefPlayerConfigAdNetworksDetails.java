package com.appharbr.sdk.configuration.model.adnetworks.player;

import java.util.EnumMap;
import java.util.Map;

import p.haeg.ads.AdDataType;

/**
 * A player entry of the configuration: a base config, and one per ad data type where it differs.
 */
public class RefPlayerConfigAdNetworksDetails {

    private RefPlayerConfigBase base;
    private RefPlayerConfigBase json;
    private RefPlayerConfigBase vast;
    private RefPlayerConfigBase mraid;

    /**
     * Transient, so it is left out of parsing and only setup fills it; before setup every type
     * gets base.
     */
    private transient Map<AdDataType, RefPlayerConfigBase> configs;

    /**
     * Indexes the parsed configs; called once after parsing.
     */
    public void setup() {
        // A fresh map on each call; base is kept out of it and serves as the fallback.
        configs = new EnumMap<>(AdDataType.class);
        if (json != null) configs.put(AdDataType.JSON, json);
        if (vast != null) configs.put(AdDataType.VAST, vast);
        if (mraid != null) configs.put(AdDataType.MRAID, mraid);
    }

    /**
     * The config for this data type, else the base one (null when neither is set).
     */
    public RefPlayerConfigBase getPlayerConfig(AdDataType adDataType) {
        RefPlayerConfigBase config = configs != null ? configs.get(adDataType) : null;
        // A type with no config of its own falls back to base.
        return config != null ? config : base;
    }
}
