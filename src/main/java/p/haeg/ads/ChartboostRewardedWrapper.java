/*
 * Sets up monitoring of a rewarded VAST ad. The constructor builds a FeaturesController whose
 * config names the impression activity class and carries a video muter. It then loads the rewarded
 * config from AdNetworkManager and loads ad content with the mediator extra data. bindAdContent
 * creates the ad handler. onAdObjectReady publishes the display events, binds the handler to the
 * showing activity and starts tracking that activity's web view with the VAST metadata from the
 * loaded config.
 */
package p.haeg.ads;

import android.app.Activity;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class ChartboostRewardedWrapper extends AdNetworkVastHandler {

    public ChartboostRewardedConfig vastAdConfig;

    public ChartboostRewardedWrapper(AdNetworkParams adParams) {
        super(adParams, createFeaturesController(adParams));
        loadVastConfig();
        // vastAdConfig is assigned before content loading starts; onAdObjectReady later reads its
        // web view config.
        loadAdContent(null, adParams.getMediatorExtraData(), null);

    }

    public static FeaturesController createFeaturesController(AdNetworkParams adParams) {
        return new FeaturesController(new AdConfigParams(
                adParams.getEventBus(),
                adParams.getScope(),
                AdSdk.CHARTBOOST,
                AdFormat.REWARDED,
                "com.chartboost.sdk.view.CBImpressionActivity",
                false,
                createPlayerRequest(adParams)
        ));
    }

    public static VideoMuter createPlayerRequest(AdNetworkParams adParams) {
        return new ExoPlayerMuter(new PlayerParams(
                AdSdk.CHARTBOOST,
                AdFormat.REWARDED,
                AdDataType.VAST,
                adParams.getScope(),
                AdObjectType.CHARTBOOST_REWARDED_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                null,
                PlayerConfigOwner.AD));
    }

    public final void loadVastConfig() {
        vastAdConfig = (ChartboostRewardedConfig) AdNetworkManager.getInstance().getAdObject(
                AdSdk.CHARTBOOST,
                AdFormat.REWARDED
        );
    }

    @Override
    public void bindAdContent(Object viewInstance, AdInfo2 adData) {
        // The network params' metadata extractor is cast to ChartboostAdData, so any other type
        // throws ClassCastException here.
        adHandler = new ChartboostRewardedAd(viewInstance, adData, AdType.REWARDED_AD_VAST, (ChartboostAdData) getAdNetworkParams().getMetaDataExtractor());
    }

    @Override
    public void onAdObjectReady(Object viewInstance) {
        // The returned player request is not used.
        createPlayerRequest(getAdNetworkParams());
        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, viewInstance);
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, viewInstance);
        // The view itself is used when it is an Activity; otherwise the current activity from
        // ActivityTracker is used, which may be null, and that null is still published on the next
        // line.
        Activity activity = viewInstance instanceof Activity ? (Activity) viewInstance : ActivityTracker.getCurrentActivity();
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        if (activity == null) {
            Logger.logWarning("Can not extract Chartboost rewarded vas Activity, so can not extract webview!", true);
            return;
        }

        AdFormatProvider extractor = adHandler;
        // The handler is bound before tracking starts. A null activity has already returned above,
        // after all three display events were published.
        extractor.bindActivity(activity);

        getResourceTracker().track(new ExtractorParams(
                getAdNetworkParams().getScope(),
                AdObjectType.CHARTBOOST_REWARDED_VAST_WEBVIEW,
                activity,
                vastAdConfig.getWebViewConfig().getVastMD(),
                verificationSession,
                ChartboostRewardedWrapper.class,
                "onAdDisplayed"
        ));

    }
}
