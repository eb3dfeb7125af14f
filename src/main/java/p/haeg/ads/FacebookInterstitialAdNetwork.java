package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

/**
 * Meta interstitial handler: the ad's JSON, found in the loaded ad, is checked on load.
 */
public class FacebookInterstitialAdNetwork extends AdNetworkBase {

    public FacebookInterstitialAdapter interstitialData;

    public FacebookInterstitialAdNetwork(AdNetworkParams params) {
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.FACEBOOK, AdFormat.INTERSTITIAL, "com.facebook.ads.AudienceNetworkActivity", false, null)));
        processAd(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        interstitialData = new FacebookInterstitialAdapter(ad, adInfo);
        adSource = interstitialData;
    }

    @Override
    public Object extractAdData(Object ad, String eventName) {
        // The loaded ad itself is the data for every event; eventName is not read.
        return ad;
    }

    /**
     * Null until the ad's JSON was found, or when what was found is not a JSON object.
     */
    @Override
    public JSONObject extractJson(Object ad) {
        // Needs bindAdData to have run first, since interstitialData is null before then.
        Object json = interstitialData.fbAdWrapper.getAdObject();
        return json instanceof JSONObject ? (JSONObject) json : null;
    }

    @Override
    public Object extractPlayerData(Object ad) {
        // This format has no player data, so this is always null.
        return null;
    }
}
