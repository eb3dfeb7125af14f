/*
 * Enumerates ad content kinds, each carrying a numeric id that getId returns. The ids are unique
 * but do not follow declaration order, so ordinal() and typeId differ and must not be swapped for
 * each other.
 */
package p.haeg.ads;

public enum AdType {
    UNIFIED_NATIVE_AD(1),
    UNIFIED_NATIVE_AD_WITH_VIDEO(2),
    NATIVE_CUSTOM_TEMPLATE_AD(3),
    NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO(7),
    NATIVE_AD(4),
    NATIVE_BANNER_AD(5),
    INTERSTITIAL_AD_JSON(6),
    REWARDED_AD_HTML(8),
    REWARDED_AD_MRAID(9),
    REWARDED_AD_VAST(10),
    REWARDED_AD_JSON(11),
    INTERSTITIAL_VAST(12),
    NATIVE_VAST(13),
    REWARDED_INTERSTITIAL_AD_HTML(14),
    INTERSTITIAL_AD_JSON_2(15),
    REWARDED_AD_JSON_2(16);

    AdType(int typeId) {
        this.typeId = typeId;
    }

    /**
     * Builds a new array on each call, so callers may change it; it lists all sixteen constants in
     * the same order as values().
     */
    public static AdType[] allValues() {
        return new AdType[] {
                UNIFIED_NATIVE_AD,
                UNIFIED_NATIVE_AD_WITH_VIDEO,
                NATIVE_CUSTOM_TEMPLATE_AD,
                NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO,
                NATIVE_AD,
                NATIVE_BANNER_AD,
                INTERSTITIAL_AD_JSON,
                REWARDED_AD_HTML,
                REWARDED_AD_MRAID,
                REWARDED_AD_VAST,
                REWARDED_AD_JSON,
                INTERSTITIAL_VAST,
                NATIVE_VAST,
                REWARDED_INTERSTITIAL_AD_HTML,
                INTERSTITIAL_AD_JSON_2,
                REWARDED_AD_JSON_2
        };
    }

    /**
     * Fixed per constant; for example NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO, declared fourth, has
     * id 7, while NATIVE_AD, declared fifth, has id 4.
     */
    public final int typeId;
    public int getId() {
        return typeId;
    }
}
