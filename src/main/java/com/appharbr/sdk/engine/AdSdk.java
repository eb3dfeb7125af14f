package com.appharbr.sdk.engine;

/**
 * The ad networks and mediation platforms the SDK knows. Declaration order is the sort order of
 * maps keyed by AdSdk.
 */
public enum AdSdk {
    /**
     * Each id matches the constant's position in the declaration.
     */
    NONE(0, "None", ""),
    ADMOB(1, "AdMob", "22.5.0"),
    GAM(2, "GAM", "22.5.0"),
    APPLOVIN(3, "AppLovin", "12.0.0"),
    MAX(4, "Max", "12.0.0"),
    IRONSOURCE(5, "IronSource", ""),
    UNITY(6, "Unity", "3.7.5"),
    VUNGLE(7, "Vungle", "6.12.1"),
    FACEBOOK(8, "Facebook", "6.15.0"),
    INMOBI(9, "InMobi", ""),
    CHARTBOOST(10, "Chartboost", ""),
    FYBER(11, "Fyber", ""),
    MINTEGRAL(12, "Mintegral", "16.5.41"),
    PANGLE(13, "Pangle", "5.3.0.4"),
    ADCOLONY(14, "AdColony", "4.8.0"),
    PREBID(15, "Prebid", "2.1.4"),
    NIMBUS(16, "Nimbus", "2.4.1"),
    MESON(17, "Meson", ""),
    APPODEAL(18, "Appodeal", ""),
    XMEDIATOR(19, "XMediator", "1.3.0"),
    AUTOMATTIC(20, "Automattic", ""),
    CUSTOM(21, "Custom", "");

    private final int id;
    private final String displayName;
    /**
     * Empty for an SDK that has no assumed version.
     */
    private final String version;

    AdSdk(int id, String displayName, String version) {
        this.id = id;
        this.displayName = displayName;
        this.version = version;
    }

    public int getId() {
        return id;
    }

    /**
     * The constant's name, as in "ADMOB", not the display name "AdMob".
     */
    public String getName() {
        return name();
    }

    /**
     * The key of this SDK in the backend's configuration.
     */
    public String getLowerCaseName() {
        // Locale.ROOT keeps this the same on every device; under a Turkish locale, "IRONSOURCE"
        // would otherwise lowercase with a dotless i and miss its key.
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The version assumed when the SDK's own version could not be read.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Matches the name in any case; an unknown or null name gives NONE.
     */
    public static AdSdk valueFrom(String name) {
        if (name != null) {
            for (AdSdk adSdk : values()) {
                // Compares against constant names, not display names: "admob" and "XMediator" both
                // match.
                if (adSdk.name().equalsIgnoreCase(name)) {
                    return adSdk;
                }
            }
        }
        return NONE;
    }
}
