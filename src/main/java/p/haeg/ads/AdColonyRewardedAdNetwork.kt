package p.haeg.ads

import android.webkit.WebView
import com.adcolony.sdk.AdColonyInterstitial
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AdColonyRewardedAdNetwork(adNetworkParams: AdNetworkParams) :
    AdNetworkBase2(adNetworkParams, FeaturesController(AdConfigParams(eventBus = adNetworkParams.eventBus, scope = adNetworkParams.scope, adSdk = AdSdk.ADCOLONY, adFormat = AdFormat.REWARDED, activityClassName = "com.adcolony.sdk.AdColonyInterstitialActivity")), false) {

    private lateinit var config: RewardedAdData

    init {
        // config is lateinit and read by bindAdData and onAdObjectReady, so it is loaded
        // before initAd.
        loadAdColonyConfig()
        initAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, null)
    }

    /**
     * Loads the configuration for AdColony rewarded ads from AdNetworkManager.
     */
    fun loadAdColonyConfig() {
        // This cast throws if the manager returns null or another config type.
        config = AdNetworkManager.getInstance().getAdObject(
            AdSdk.ADCOLONY, AdFormat.REWARDED
        ) as RewardedAdData
    }

    /**
     * Handles the event when the ad is loaded.
     * Reports the ad as not verified yet: it is validated on display.
     *
     * @param adNetworkView The view of the ad network.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        // The ad is reported at load time with reason AD_VALIDATED_ON_DISPLAY, and the WebView
        // checks begin in onAdObjectReady.
        adNetworkParams.eventsBridge.reportNotVerified(
            adNetworkParams.mediatorExtraData.ad,
            AdFormat.REWARDED,
            AdSdk.ADCOLONY,
            adNetworkParams.mediatorExtraData.placementId,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            adNetworkParams.mediationEvent,
            adNetworkParams.publisherEventsBridge
        )
    }

    override fun bindAdData(adView: Any?, info: AdInfo2?) {
        verifier = AdColonyInterstitialWrapper2(
            AdObjectType.ADCOLONY_REWARDED_CID,
            adView,
            info,
            AdFormat.REWARDED,
            config
        )
    }

    /**
     * Destroys the current ad verifier.
     */
    override fun onAdDestroyed() {
        // bindAdData must have run first, or the !! throws.
        verifier!!.release()
    }

    override fun onAdObjectReady(data: Any?) {
        super.onAdObjectReady(data)

        val currentActivity = ActivityTracker.getCurrentActivity()

        // verifier must already be set by bindAdData, and it gets the same activity that is
        // published on the event bus.
        verifier!!.bindActivity(currentActivity)
        eventBus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity)

        // Without an interstitial there is no WebView polling, only a log entry.
        val interstitial = ReflectionUtils.findObject(AdColonyInterstitial::class.java, data, config.adObjectConfig.md)
        interstitial?.let {
            // This start time feeds the elapsed time logged when no WebView is found.
            val start = System.currentTimeMillis()

            val pollerConfig = PollerConfig(
                initialDelayMS = config.pollerConfig.initialDelayMS,
                maxDurationMS = config.pollerConfig.timeoutMS,
                delayMultiplier = config.pollerConfig.delayMultiplayer,
                coroutineScope = adNetworkParams.scope,
                sharedPrefKeyForStats = "j0",
                description = "Adcolony Webview"
            )
            // The reflection lookup is polled with the delays and timeout from config instead of
            // being run once, and onFound receives null when no WebView turns up.
            PollerLauncher.start(
                dynamicPollerParams = pollerConfig,
                content = {
                    ReflectionUtils.findObject(
                        AdObjectType.ADCOLONY_REWARDED_WEBVIEW,
                        WebView::class.java,
                        interstitial,
                        config.webViewConfig.md
                    )
                }, callback = {
                    if (it != null) {
                        blockChecker.setWebView(it)
                    } else {
                        // md is parsed with toInt(), so a non-numeric value throws
                        // NumberFormatException here.
                        Logger.logError(
                            "No WebView found in $interstitial with MD[${config.webViewConfig.md
                                .toInt()}] for ${AdColonyRewardedAdNetwork::class.java.simpleName}.onAdDisplayed after ${start - System.currentTimeMillis()} ms",
                            true
                        )
                    }
                }
            )
        } ?: run {
            Logger.ignoreFlaggedSevere("AdColonyInterstitial object is null, so we need to check MD...", true)
        }
    }
}
