package com.appharbr.sdk.configuration;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What the app sets when it initializes the SDK. Built with {@link Builder}.
 */
public class AHSdkConfiguration {

    /**
     * All values are taken from the builder once; the maps are kept as given, not copied.
     */
    private final String apiKey;
    private final DebugSettings debug;
    private final boolean autoMuteEnabled;
    private final long interstitialAdTimeLimit;
    private final Map<AdSdk, Boolean> networksConfig;
    private final Map<AdSdk, Map<AdFormat, List<String>>> networkPlacements;

    /**
     * A later change to the builder does not reach this object's scalar fields, but a map passed
     * in is shared.
     */
    private AHSdkConfiguration(Builder builder) {
        this.apiKey = builder.apiKey;
        this.debug = builder.debug;
        this.autoMuteEnabled = builder.autoMuteEnabled;
        this.interstitialAdTimeLimit = builder.interstitialAdTimeLimit;
        this.networksConfig = builder.networksConfig;
        this.networkPlacements = builder.networkPlacements;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * The debug settings, or null when the app set none.
     */
    public DebugSettings getDebug() {
        return debug;
    }

    /**
     * Whether the app asks for ads' auto-playing sound to be muted.
     */
    public boolean isAutoMuteEnabled() {
        return autoMuteEnabled;
    }

    /**
     * How long a full-screen ad may stay open, in milliseconds; 0 or less means no limit.
     */
    public long getInterstitialAdTimeLimit() {
        return interstitialAdTimeLimit;
    }

    /**
     * Per network, whether the app wants it monitored; a network not listed is.
     */
    public Map<AdSdk, Boolean> getNetworksConfig() {
        // Empty unless the app set one; null if it passed null.
        return networksConfig;
    }

    /**
     * Per network and format, the ad units the app names for it.
     */
    public Map<AdSdk, Map<AdFormat, List<String>>> getNetworkPlacements() {
        return networkPlacements;
    }

    /**
     * Held only when the app calls withDebug; otherwise getDebug gives null.
     */
    public static class DebugSettings {

        private final boolean debug;
        private final boolean blockAll;

        /**
         * @param blockAll treat every ad as blocked, to test the app's handling
         */
        public DebugSettings(boolean debug, boolean blockAll) {
            this.debug = debug;
            this.blockAll = blockAll;
        }

        public boolean isDebug() {
            return debug;
        }

        public boolean isBlockAll() {
            return blockAll;
        }
    }

    public static class Builder {

        /**
         * Not checked for null or blank here.
         */
        private final String apiKey;
        private DebugSettings debug;
        private boolean autoMuteEnabled;
        /**
         * Defaults to 0, that is, no limit.
         */
        private long interstitialAdTimeLimit;
        /**
         * Empty by default, so every network is monitored.
         */
        private Map<AdSdk, Boolean> networksConfig = Collections.emptyMap();
        private Map<AdSdk, Map<AdFormat, List<String>>> networkPlacements = Collections.emptyMap();

        public Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withDebug(DebugSettings debug) {
            this.debug = debug;
            return this;
        }

        public Builder withAutoMute(boolean autoMuteEnabled) {
            this.autoMuteEnabled = autoMuteEnabled;
            return this;
        }

        public Builder withInterstitialAdTimeLimit(long interstitialAdTimeLimit) {
            this.interstitialAdTimeLimit = interstitialAdTimeLimit;
            return this;
        }

        /**
         * Passing null replaces the empty default, and the getter then gives null.
         */
        public Builder withNetworksConfig(Map<AdSdk, Boolean> networksConfig) {
            this.networksConfig = networksConfig;
            return this;
        }

        public Builder withNetworkPlacements(Map<AdSdk, Map<AdFormat, List<String>>> networkPlacements) {
            this.networkPlacements = networkPlacements;
            return this;
        }

        /**
         * Each call builds a new configuration from the builder's current values.
         */
        public AHSdkConfiguration build() {
            return new AHSdkConfiguration(this);
        }
    }
}
