/*
 * Handles Chartboost interstitial ads whose content is read as JSON. The superclass receives a
 * features controller built statically from the params, naming CBImpressionActivity and an
 * ExoPlayer-based muter; the constructor then loads the Chartboost interstitial settings and
 * processes the loaded ad. bindAdData installs a ChartboostInterstitialAdapter2 as adSource, and
 * its reference holder supplies both the extracted JSON and the ad data. On load and on display
 * the ad goes to the resource tracker tagged "onAdLoaded" or "onAdDisplayed".
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class ChartboostInterstitialAdapter3 extends AdNetworkBase {

    public ChartboostSettings interstitialConfig;

    public ChartboostInterstitialAdapter3(AdNetworkParams builder) {
        // buildFeaturesController is static because it runs inside the super call, before any
        // instance state exists.
        super(builder, buildFeaturesController(builder));
        // The config must load before processAd, since sendJsonEvent reads its JSON depth.
        loadInterstitialConfig();
        processAd(builder.getLoadedAd(), builder.getMediatorExtraData(), null);
    }

    public static FeaturesController buildFeaturesController(AdNetworkParams builder) {
        AdConfigParams params = new AdConfigParams(builder.getEventBus(), builder.getScope(), AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL, "com.chartboost.sdk.view.CBImpressionActivity", false, buildVideoMuter(builder));

        return new FeaturesController(params);
    }

    public static VideoMuter buildVideoMuter(AdNetworkParams builder) {
        // The muter reads JSON data for the media-player object type, using the default and main
        // coroutine dispatchers.
        PlayerParams params = new PlayerParams(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL, AdDataType.JSON, builder.getScope(),
                AdObjectType.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER, Dispatchers.getDefault(), Dispatchers.getMain(), null,
                PlayerConfigOwner.AD);

        return new ExoPlayerMuter(params);
    }

    @Override
    public JSONObject extractJson(Object adObject) {
        // Returns null when no holder is bound or it holds no object.
        AdReferenceHolder adReference = adSource.getReferenceHolder();
        if (adReference == null) {
            return null;
        }
        Object jsonData = adReference.getAdObject();
        // The holder's object is cast to JSONObject, so a non-null object it holds must be one.
        return jsonData != null ? (JSONObject) jsonData : null;
    }

    public final void loadInterstitialConfig() {
        interstitialConfig = (ChartboostSettings) AdNetworkManager.getInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    @Override
    public Object extractPlayerData(Object ad) {
        return null;
    }

    @Override
    public Object extractAdData(Object adObject, String eventName) {
        AdReferenceHolder adReference = adSource.getReferenceHolder();
        // Both arguments are ignored; the result is the bound holder's object, or null with no
        // holder.
        return adReference != null ? adReference.getAdObject() : null;
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        sendJsonEvent(ad, "onAdLoaded");
    }

    /**
     * Replaces adSource, which extractJson and extractAdData both read, with an adapter typed
     * INTERSTITIAL_AD_JSON.
     */
    @Override
    public void bindAdData(Object adObject, AdInfo2 adInfo) {
        // The handler reads the ad data the factory put on the params.
        adSource = new ChartboostInterstitialAdapter2(adObject, adInfo, AdType.INTERSTITIAL_AD_JSON, (ChartboostAdData) getAdNetworkParams().getMetaDataExtractor());
    }

    @Override
    public void onAdObjectReady(final Object ad) {
        super.onAdObjectReady(ad);

        // Player-data-ready is published with the same ad before the display event is sent.
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, ad);
        sendJsonEvent(ad, "onAdDisplayed");
    }

    public final void sendJsonEvent(Object object, String eventTag) {
        // The search depth is the web-view config's JSON MD, unboxed; the params name
        // ChartboostInterstitialAdapter rather than this class.
        ExtractorParams params = new ExtractorParams(getAdNetworkParams().getScope(),
                AdObjectType.CHARTBOOST_INTERSTITIAL_JSON_WEBVIEW, object,
                interstitialConfig.getWebViewConfig().getJsonMD().intValue(), blockDetector,
                ChartboostInterstitialAdapter.class, eventTag);

        getResourceTracker().track(params);
    }
}
