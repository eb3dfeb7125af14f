package p.haeg.ads

import android.webkit.WebView
import com.adcolony.sdk.AdColonyInterstitial
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AdColonyRewardedAdNetwork(adNetworkParams: AdNetworkParams) :
    AdNetworkBase2(adNetworkParams, FeaturesController(AdConfigParams(eventBus = adNetworkParams.eventBus, coroutineScope = adNetworkParams.scope, adSdk = AdSdk.ADCOLONY, adFormat = AdFormat.REWARDED, adapterClass = "com.adcolony.sdk.AdColonyInterstitialActivity")), false) {

    private lateinit var config: AdColonyRewardedConfig

    init {
        // config is lateinit and read by setupRewardedAd and onAdObjectReady, so it is loaded
        // before processAd.
        loadAdColonyConfig()
        processAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, null)
    }

    /**
     * Loads the configuration for AdColony rewarded ads from AdNetworkManager.
     */
    fun loadAdColonyConfig() {
        // This cast throws if the manager returns null or another config type.
        config = AdNetworkManager.getInstance().getAdObject(
            AdSdk.ADCOLONY, AdFormat.REWARDED
        ) as AdColonyRewardedConfig
    }

    /**
     * Handles the event when the ad is loaded.
     * Reports the ad as verified.
     *
     * @param adNetworkView The view of the ad network.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        // The ad is reported as verified at load time with reason AD_VALIDATED_ON_DISPLAY, and the
        // WebView checks begin in onAdObjectReady.
        adNetworkParams.eventsBridge.reportVerified(
            adNetworkParams.mediatorExtraData.ad,
            AdFormat.REWARDED,
            AdSdk.ADCOLONY,
            adNetworkParams.mediatorExtraData.placementId,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            adNetworkParams.mediationEvent,
            adNetworkParams.publisherEventsBridge
        )
    }

    override fun setupRewardedAd(adView: Any?, info: AdInfo2?) {
        verifier = AdColonyInterstitialWrapper2(
            adObjectType = AdObjectType.ADCOLONY_REWARDED_CID,
            ad = adView,
            info = info,
            adFormat = AdFormat.REWARDED,
            rewardedAdData = config
        )
    }

    /**
     * Destroys the current ad verifier.
     */
    override fun destroy() {
        // setupRewardedAd must have run first, or the !! throws.
        verifier!!.destroy()
    }

    override fun onAdObjectReady(data: Any?) {
        super.onAdObjectReady(data)

        val currentActivity = ActivityTracker.getCurrentActivity()

        // verifier must already be set by setupRewardedAd, and it gets the same activity that is
        // published on the event bus.
        verifier!!.onAdActivityDisplayed(currentActivity)
        eventBus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity)

        // Without an interstitial there is no WebView polling, only a log entry.
        val interstitial = ReflectionUtils.findInterstitial(AdColonyInterstitial::class.java, data, config.interstitial.md)
        interstitial?.let {
            // This start time feeds the elapsed-time value passed to reportMissingView.
            val start = System.currentTimeMillis()

            val pollerConfig = PollerConfig(
                initialDelayMS = config.pollerConfig.initialDelayMS,
                timeoutMS = config.pollerConfig.timeoutMS,
                delayMultiplier = config.pollerConfig.delayMultiplayer,
                coroutineScope = adNetworkParams.scope,
                recursionPrefix = "j0",
                pollerName = "Adcolony Webview"
            )
            // The reflection lookup is polled with the delays and timeout from config instead of
            // being run once, and onFound receives null when no WebView turns up.
            AdReflectionPollerLauncher.start(
                pollerConfig = pollerConfig,
                reflectionCall = {
                    ReflectionUtils.findView(
                        AdObjectType.ADCOLONY_REWARDED_WEBVIEW,
                        WebView::class.java,
                        interstitial,
                        config.wv.md
                    )
                }, onFound = {
                    if (it != null) {
                        blockChecker.setWebView(it)
                    } else {
                        // md is parsed with toInt(), so a non-numeric value throws
                        // NumberFormatException here.
                        referenceTracker.reportMissingView(
                            interstitial,
                            config.wv.md
                                .toInt(),
                            AdColonyRewardedAdNetwork::class.java,
                            "onAdDisplayed",
                            start - System.currentTimeMillis()
                        )
                    }
                }
            )
        } ?: run {
            Logger.ignoreFlaggedSevere("AdColonyInterstitial object is null, so we need to check MD...", true)
        }
    }
}
