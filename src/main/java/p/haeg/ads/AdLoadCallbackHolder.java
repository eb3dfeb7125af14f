package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

/**
 * Vungle banner handler: the JSON of the Advertisement behind the banner is checked on load.
 */
public class AdLoadCallbackHolder extends AdNetworkBase {

    public VungleAdHolder config;
    public VungleBannerAdapter2 bannerData;

    public AdLoadCallbackHolder(AdNetworkParams params) {
        // Unlike the interstitial handlers, no activity class name is given, since the banner is
        // not shown in an ad activity.
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.VUNGLE, AdFormat.BANNER, (String) null, false, null)));
        // The config is read before the data handler is built from it.
        loadConfig();
        processAd(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    public final void loadConfig() {
        config = (VungleAdHolder) AdNetworkManager.getInstance().getAdObject(AdSdk.VUNGLE, AdFormat.BANNER);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        bannerData = new VungleBannerAdapter2(ad, adInfo, config);
        // The banner data is also the ad source. extractJson reads bannerData, so it relies on
        // bindAdData having run first.
        adSource = bannerData;
    }

    @Override
    public Object extractAdData(Object ad, String eventName) {
        // The ad itself is the data; the event name plays no part.
        return ad;
    }

    /**
     * Null until the Advertisement matching the banner's placement was found.
     */
    @Override
    public JSONObject extractJson(Object ad) {
        Object json = bannerData.controller.getAdObject();
        return json instanceof JSONObject ? (JSONObject) json : null;
    }

    @Override
    public Object extractPlayerData(Object ad) {
        // No player data is given for this format.
        return null;
    }
}
