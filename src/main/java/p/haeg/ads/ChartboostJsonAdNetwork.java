/*
 * Handles a Chartboost rewarded ad whose data came as JSON. Construction builds a
 * FeaturesController with a video muter, loads the shared rewarded config, then processes the
 * loaded ad. Both the JSON and the ad data come from the reference holder of adSource, which
 * bindAdData sets to a ChartboostRewardedAd built from the params' metadata extractor. On load and
 * on display, sendJsonEvent hands the ad to the resource tracker to search for the WebView.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

/**
 * Chartboost rewarded handler for ads whose data came as JSON: the JSON built from the ad's data is
 * checked, and the WebView is looked for on load and on display.
 */
public class ChartboostJsonAdNetwork extends AdNetworkBase {

    public ChartboostRewardedConfig rewardedConfig;

    public ChartboostJsonAdNetwork(AdNetworkParams params) {
        // The controller is built in a static helper because it must exist before the super
        // constructor runs.
        super(params, buildFeaturesController(params));
        // The config must load before processAd, since sendJsonEvent reads its JSON depth.
        loadRewardedConfig();
        processAd(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    public static FeaturesController buildFeaturesController(AdNetworkParams params) {
        // Passes Chartboost's impression activity class name along with the rewarded format and
        // the muter built below.
        AdConfigParams configParams = new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.CHARTBOOST,
                AdFormat.REWARDED, "com.chartboost.sdk.view.CBImpressionActivity", false, buildVideoMuter(params));
        return new FeaturesController(configParams);
    }

    public static VideoMuter buildVideoMuter(AdNetworkParams params) {
        PlayerParams playerParams = new PlayerParams(AdSdk.CHARTBOOST, AdFormat.REWARDED, AdDataType.JSON, params.getScope(),
                AdObjectType.CHARTBOOST_REWARDED_MEDIA_PLAYER, Dispatchers.getDefault(), Dispatchers.getMain(), null,
                PlayerConfigOwner.AD);
        return new ExoPlayerMuter(playerParams);
    }

    public final void loadRewardedConfig() {
        // The cast requires that the manager's object for Chartboost rewarded be a
        // ChartboostRewardedConfig. sendJsonEvent dereferences it, so it must be non-null by the
        // time that runs.
        rewardedConfig = (ChartboostRewardedConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    @Override
    public JSONObject extractJson(Object adObject) {
        // adObject is not used. The JSON is the object in the reference holder, and a missing
        // holder or object gives null.
        AdReferenceHolder adReference = adSource.getReferenceHolder();
        if (adReference == null) {
            return null;
        }
        Object jsonData = adReference.getAdObject();
        // The cast requires the held object to be a JSONObject.
        return jsonData != null ? (JSONObject) jsonData : null;
    }

    @Override
    public Object extractPlayerData(Object ad) {
        // No player data is taken from the ad: every call returns null.
        return null;
    }

    @Override
    public Object extractAdData(Object adObject, String eventName) {
        AdReferenceHolder adReference = adSource.getReferenceHolder();
        // Returns the same held object as extractJson, untyped, whatever the event name.
        return adReference != null ? adReference.getAdObject() : null;
    }

    @Override
    public void bindAdData(Object adObject, AdInfo2 adInfo) {
        // The handler reads the ad data the factory put on the params.
        adSource = new ChartboostRewardedAd(adObject, adInfo, AdType.REWARDED_AD_JSON, (ChartboostAdData) getAdNetworkParams().getMetaDataExtractor());
    }

    @Override
    public void onAdLoaded(Object ad) {
        // super runs first, so the base load handling finishes before the WebView search starts.
        super.onAdLoaded(ad);
        sendJsonEvent(ad, "onAdLoaded");
    }

    @Override
    public void onAdObjectReady(Object ad) {
        super.onAdObjectReady(ad);
        // The player-data-ready event is published before the display-time WebView search.
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, ad);
        sendJsonEvent(ad, "onAdDisplayed");
    }

    public final void sendJsonEvent(Object object, String eventTag) {
        // The WebView entry's getJsonMD value, as an int, goes to the tracker together with the
        // block detector, and the tag records which event started the search.
        getResourceTracker().track(new ExtractorParams(getAdNetworkParams().getScope(),
                AdObjectType.CHARTBOOST_REWARDED_JSON_WEBVIEW, object,
                rewardedConfig.getWebViewConfig().getJsonMD().intValue(), blockDetector,
                ChartboostJsonAdNetwork.class, eventTag));
    }
}
