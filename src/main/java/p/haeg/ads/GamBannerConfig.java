package p.haeg.ads;

import org.json.JSONObject;

/**
 * GAM banner config: the same "banner" section and lookups as AdMob's, read from GAM's config.
 */
public class GamBannerConfig extends AdMobBannerConfig {
    public GamBannerConfig(JSONObject jsonObject) {
        // Adds nothing; only the type tells GAM's config apart from AdMob's.
        super(jsonObject);
    }
}
