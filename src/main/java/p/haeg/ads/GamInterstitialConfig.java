package p.haeg.ads;

import org.json.JSONObject;

/**
 * GAM interstitial config: the same "interstitial" section and lookups as AdMob's, read from GAM's
 * config.
 */
public class GamInterstitialConfig extends AdMobInterstitialConfig {
    public GamInterstitialConfig(JSONObject jsonObject) {
        // Adds nothing; only the type tells GAM's config apart from AdMob's.
        super(jsonObject);
    }
}
