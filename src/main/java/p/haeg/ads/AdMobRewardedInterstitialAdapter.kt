package p.haeg.ads

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.AdActivity

internal class AdMobRewardedInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkBase2(adNetworkParams, AdConfigWrapper(AdConfigParams(
        adNetworkParams.getAdContext(),
        adNetworkParams.getAdData(),
        AdSdk.ADMOB,
        AdFormat.REWARDED_INTERSTITIAL,
        "com.google.android.gms.ads.AdActivity",
        loadOptions = AdLoadOptions(PlayerParams(
			adNetworkId = AdSdk.ADMOB,
			adFormat = AdFormat.REWARDED_INTERSTITIAL,
            adData = adNetworkParams.getAdData(),
            audioTracks = ReflectionKey.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK,
            captions = ReflectionKey.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString())
        )
    )), false
) {
    private var config: AdmobRewardedInterstitialConfig? = null

    init {
        // Config must be loaded before tracking starts, because the metadata bridge and the
        // WebView lookup both read it.
        loadConfig()
        initAdTracking(
            adNetworkParams.getLoadedAd(),
            adNetworkParams.getMediatorExtraData(),
            AdContentType.REWARDED_INTERSTITIAL_AD_HTML,
            null,
        )
    }

    /**
     * config may still be null here if this runs before loadConfig has assigned it.
     */
    override fun initMetaDataBridge(adView: Any?, mediatorExtraData: AdInfo2?) {
        metaDataBridge = AdMobRewardedInfo(
            adView = adView,
            adInfo = mediatorExtraData,
            adObject = config,
            adObjectJSON = ReflectionKey.ADMOB_REWARDED_INTERSTITIAL_JSON
        )
    }

    override fun onDestroy() {
        // This reloads config instead of clearing it, so config stays non-null after destroy.
        loadConfig()
        metaDataBridge.onDestroy()
    }

    /**
     * If the manager returns null or another type, the cast throws here, in init as well as in
     * onDestroy.
     */
    private fun loadConfig() {
        config = AdNetworkManager.getInstance().getAdObject(
            AdSdk.ADMOB,
            AdFormat.REWARDED_INTERSTITIAL
        ) as AdmobRewardedInterstitialConfig
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // forwardWebViewReady is called only once a WebView is found. config!! throws if config is
        // null at load time.
        ReflectionUtils.findObjectAsync(
            ReflectionKey.ADMOB_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            adNetworkView,
            config!!.getWebViewConfig().getActualMd(
                metaDataBridge.getAdSdkMediation(),
                AdFormat.REWARDED
            ),
            ::forwardWebViewReady
        )
    }

    private fun forwardWebViewReady(webView: WebView){
        blockChecker.onWebViewFound(webView)
    }

    override fun onAdDisplayed(view: Any?) {
        super.onAdDisplayed(view)
        // The class check keeps the AdActivity type test below from running when that class is
        // absent at runtime.
        if (CommonUtils.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            val activity = ActivityTracker.getCurrentActivity()

            // Without an activity poller configured, report the AdMob activity directly
            config?.getActivityDynamicPoller()?.let { activityPolling ->
                AdMobPollerController(
                    activityPolling,
                    config?.getExoplayerDynamicPoller(),
                    config?.getGenericConfig(),
                    getScopeProvider().getScope(),
                    getEventBus(),
                    metaDataBridge
                ).startPolling(activity, "y0" + "_activity", "y0" + "_exoplayer")
            }
                ?: run {
                    // Without a poller, only an AdActivity that is already current gets reported.
                    // Any other activity is skipped.
                    if (activity is AdActivity) {
                        metaDataBridge.getPlacement(activity)
                        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)

                    }
                }

        }

    }

}
