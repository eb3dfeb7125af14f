/*
 * Verification handler for Chartboost interstitials delivered as VAST. Construction builds the
 * feature controller and an ExoPlayer-based muter for the Chartboost media player, looks up the
 * shared Chartboost interstitial settings and then loads the ad content from the network params.
 * Load and display are each tracked through the resource tracker using the settings' VAST webview
 * config. On display the handler publishes displayed and player-ready events, resolves the
 * activity showing the ad and binds it to the handler created in bindAdContent.
 */
package p.haeg.ads;

import android.app.Activity;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class ChartboostInterstitialAdapter extends AdNetworkVastHandler {

    public ChartboostSettings interstitialMedia;

    public ChartboostInterstitialAdapter(AdNetworkParams adNetworkParams) {
        // The builder is static because the controller must exist before the superclass
        // constructor runs.
        super(adNetworkParams, buildAdParams(adNetworkParams));
        initMediaAdapter();

        // interstitialMedia is set above, before content loading starts, because reportEvent reads
        // its webview config.
        loadAdContent(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null);
    }

    public static FeaturesController buildAdParams(AdNetworkParams adNetworkParams) {
        // The class name identifies the Chartboost impression activity and is passed along with
        // the player muter in the config params.
        var adParams = new AdConfigParams(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL, "com.chartboost.sdk.view.CBImpressionActivity", false, buildPlayerParams(adNetworkParams));
        return new FeaturesController(adParams);
    }

    public static VideoMuter buildPlayerParams(AdNetworkParams adNetworkParams) {
        var params = new PlayerParams(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL, AdDataType.VAST, adNetworkParams.getScope(), AdObjectType.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.getDefault(), Dispatchers.getMain(), null, PlayerConfigOwner.AD);
        return new ExoPlayerMuter(params);
    }

    public final void initMediaAdapter() {
        interstitialMedia = (ChartboostSettings) AdNetworkManager.getInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    @Override
    public void bindAdContent(Object adObject, AdInfo2 adDetails) {
        adHandler = new ChartboostInterstitialAdapter2(adObject, adDetails, AdType.INTERSTITIAL_VAST, (ChartboostAdData) getAdNetworkParams().getMetaDataExtractor());
    }

    @Override
    public void onAdLoaded(Object loadedAd) {
        super.onAdLoaded(loadedAd);
        reportEvent(loadedAd, "onAdLoaded");
    }

    public final void reportEvent(Object loadedAd, String functionName) {
        // Tracks the given object with the VAST metadata from the Chartboost webview config;
        // functionName tags which callback reported it.
        ExtractorParams params = new ExtractorParams(getAdNetworkParams().getScope(), AdObjectType.CHARTBOOST_INTERSTITIAL_VAST_WEBVIEW, loadedAd, interstitialMedia.getWebViewConfig().getVastMD(),
                verificationSession, ChartboostInterstitialAdapter.class, functionName);
        getResourceTracker().track(params);
    }

    @Override
    public void onAdObjectReady(Object adObject) {
        buildPlayerParams(getAdNetworkParams());
        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, adObject);
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, adObject);
        // Uses the ad object when it is itself an Activity, otherwise the activity currently
        // tracked as on top.
        Activity topActivity = adObject instanceof Activity ? (Activity) adObject : ActivityTracker.getCurrentActivity();
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, topActivity);
        // adHandler is created in bindAdContent, so content must be bound before the ad object is
        // ready.
        adHandler.bindActivity(topActivity);
        reportEvent(topActivity, "onAdDisplayed");
    }
}
