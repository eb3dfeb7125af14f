package p.haeg.ads;

import android.app.Activity;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

/**
 * Chartboost rewarded MRAID adapter. It verifies through a Chartboost verifier and extracts the
 * WebView on load and on display.
 */
public class ChartboostMraidAdNetwork extends AdNetworkBase2 {

    public ChartboostRewardedManager rewardedManager;

    public ChartboostMraidAdNetwork(AdNetworkParams adNetworkParams) {
        super(
                adNetworkParams,
                createParams(adNetworkParams),
                false
        );
        // The manager is fetched before processAd because dispatchWebViewEvent reads
        // rewardedManager.
        initRewardedManager();
        processAd(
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

    public static VideoMuter createPlayerConfig(AdNetworkParams mediatorExtraData) {
        return new PlayerRequest(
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
        // Does not call super.onRefresh; it only fetches the manager again.
        initRewardedManager();
    }

    public final void initRewardedManager() {
        rewardedManager = (ChartboostRewardedManager) AdNetworkManager.getInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Runs after super.onAdLoaded, so base handling happens before WebView extraction.
        dispatchWebViewEvent(ad, "onAdLoaded");
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        ChartboostAdData savedData = (ChartboostAdData) getAdNetworkParams().getMetaDataExtractor();
        // Each bind replaces the inherited verifier with a new one.
        verifier = new ChartboostInterstitialAdapter2(ad, adInfo, null, savedData);

    }

    @Override
    public void onAdObjectReady(Object ad) {
        super.onAdObjectReady(ad);
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, ad);
        // An Activity passed as the ad is used directly. Otherwise the activity is extracted from
        // the ad object with the manager's md value.
        if (ad instanceof Activity) {
            verifier.onActivityResumed((Activity) ad);
            getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, ad);
        } else {
            ChartboostDataExtractor.INSTANCE.extractChartboostActivity(
                    ad,
                    AdObjectType.CHARTBOOST_REWARDED_MRAID_ACTIVITY,
                    rewardedManager.getMdValue(),
                    verifier,
                    getEventBus()
            );
        }
        dispatchWebViewEvent(ad, "onAdDisplayed");
    }

    public final void dispatchWebViewEvent(Object ad, String eventName) {
        getResourceTracker().extract(
                new ExtractorParams(
                        getAdNetworkParams().getScope(),
                        AdObjectType.CHARTBOOST_REWARDED_WEBVIEW,
                        ad,
                        rewardedManager.getMdConfig().getActualMd(verifier.getNetworkSdk(), AdFormat.REWARDED).intValue(),
                        blockChecker,
                        ChartboostMraidAdNetwork.class,
                        eventName
                )
        );
    }
}
