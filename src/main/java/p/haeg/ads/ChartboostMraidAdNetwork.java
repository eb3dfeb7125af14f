/*
 * Verifies Chartboost rewarded ads shown as MRAID. The constructor builds the features for the
 * CHARTBOOST REWARDED format, with the impression activity name and a media-player muter, then
 * fetches rewardedManager and binds the ad through initAd. On load and on display it starts
 * WebView tracking with an event name. At display it also publishes player data and binds the
 * activity, either taken directly from the ad or found through ChartboostDataExtractor, which is
 * given the manager's max duration.
 */
package p.haeg.ads;

import android.app.Activity;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class ChartboostMraidAdNetwork extends AdNetworkBase2 {

    /**
     * Rewarded config read by dispatchWebViewEvent and onAdObjectReady. It is fetched again on
     * each refresh.
     */
    public ChartboostRewardedConfig rewardedManager;

    public ChartboostMraidAdNetwork(AdNetworkParams adNetworkParams) {
        super(
                adNetworkParams,
                createParams(adNetworkParams),
                false
        );
        // The manager is fetched before initAd because dispatchWebViewEvent reads
        // rewardedManager.
        initRewardedManager();
        initAd(
                adNetworkParams.getLoadedAd(),
                adNetworkParams.getMediatorExtraData(),
                null,
                null
        );
    }

    public static FeaturesController createParams(AdNetworkParams mediatorExtraData) {
        return new FeaturesController(
                new AdConfigParams(
                        mediatorExtraData.getEventBus(),
                        mediatorExtraData.getScope(),
                        AdSdk.CHARTBOOST,
                        AdFormat.REWARDED,
                        "com.chartboost.sdk.view.CBImpressionActivity",
                        false,
                        createPlayerConfig(mediatorExtraData)
                )
        );
    }

    /**
     * Muter config for MRAID rewarded ads that targets the media-player object. The name argument
     * is null.
     */
    public static VideoMuter createPlayerConfig(AdNetworkParams mediatorExtraData) {
        return new ExoPlayerMuter(
                new PlayerParams(
                        AdSdk.CHARTBOOST,
                        AdFormat.REWARDED,
                        AdDataType.MRAID,
                        mediatorExtraData.getScope(),
                        AdObjectType.CHARTBOOST_REWARDED_MEDIA_PLAYER,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        null,
                        PlayerConfigOwner.AD
                )
        );
    }

    @Override
    public void onRefresh() {
        // Refresh here only fetches the config again from AdNetworkManager.
        initRewardedManager();
    }

    public final void initRewardedManager() {
        rewardedManager = (ChartboostRewardedConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The base load handling runs before WebView tracking starts for "onAdLoaded".
        super.onAdLoaded(ad);
        dispatchWebViewEvent(ad, "onAdLoaded");
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        // Builds verifier from the saved ad data. The cast fails if the extractor is not a
        // ChartboostAdData.
        ChartboostAdData savedData = (ChartboostAdData) getAdNetworkParams().getMetaDataExtractor();
        verifier = new ChartboostInterstitialAdapter2(ad, adInfo, null, savedData);

    }

    @Override
    public void onAdObjectReady(Object ad) {
        super.onAdObjectReady(ad);
        // Player data is published with the ad object itself. An Activity ad is bound and
        // announced directly, and anything else goes to the extractor to find the activity.
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, ad);
        if (ad instanceof Activity) {
            verifier.bindActivity((Activity) ad);
            getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, ad);
        } else {
            ChartboostDataExtractor.INSTANCE.extractChartboostActivity(
                    ad,
                    AdObjectType.CHARTBOOST_REWARDED_MRAID_ACTIVITY,
                    rewardedManager.getMaxDuration(),
                    verifier,
                    getEventBus()
            );
        }
        dispatchWebViewEvent(ad, "onAdDisplayed");
    }

    public final void dispatchWebViewEvent(Object ad, String eventName) {
        getResourceTracker().track(
                new ExtractorParams(
                        getAdNetworkParams().getScope(),
                        AdObjectType.CHARTBOOST_REWARDED_WEBVIEW,
                        ad,
                        rewardedManager.getWebViewConfig().getActualMd(verifier.getMediationSdk(), AdFormat.REWARDED).intValue(),
                        blockChecker,
                        ChartboostMraidAdNetwork.class,
                        eventName
                )
        );
    }
}
