/*
 * Adapts a loaded AdMob rewarded interstitial to the base network class and gives it a features
 * controller whose player muter targets the rewarded interstitial audio track. Construction loads
 * the rewarded interstitial config before initAd, so the config is already set for bindAdData and
 * the later callbacks. After the ad loads, the ad object is searched asynchronously for a WebView,
 * which is handed to the block checker. When the ad object is ready, the adapter either starts the
 * AdMob pollers or, if no activity poller is configured, binds the current AdActivity and
 * publishes its display event.
 */
package p.haeg.ads

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.AdActivity

internal class AdMobRewardedInterstitialAdapter(adNetworkParams: AdNetworkParams, private val adSdk: AdSdk) :
    AdNetworkBase2(adNetworkParams, FeaturesController(AdConfigParams(
        adNetworkParams.eventBus,
        adNetworkParams.scope,
        adSdk,
        AdFormat.REWARDED_INTERSTITIAL,
        "com.google.android.gms.ads.AdActivity",
        playerRequest = ExoPlayerMuter(PlayerParams(
			adSdk = adSdk,
			adFormat = AdFormat.REWARDED_INTERSTITIAL,
            coroutineScope = adNetworkParams.scope,
            reflectionId = AdObjectType.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK,
            sharedPrefKeyForStats = AdObjectType.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString())
        )
    )), false
) {
    /**
     * Property initializers and init blocks run in textual order, so this null assignment runs
     * before loadConfig in init. If the declaration moved below init, it would reset the loaded
     * config to null.
     */
    private var config: RewardedInterstitialConfig? = null

    init {
        loadConfig()
        initAd(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            AdType.REWARDED_INTERSTITIAL_AD_HTML,
            null,
        )
    }

    override fun bindAdData(adView: Any?, mediatorExtraData: AdInfo2?) {
        verifier = AdMobRewardedInfo(
            adView,
            mediatorExtraData,
            config,
            AdObjectType.ADMOB_REWARDED_INTERSTITIAL_JSON
        )
    }

    override fun reloadConfig() {
        // This reloads config instead of clearing it, so config stays non-null afterwards.
        loadConfig()
        // Verifier state is cleared only after the new config is in place.
        verifier.clearAdState()
    }

    /**
     * If the manager returns null or another type, the cast throws here, in init as well as in
     * reloadConfig.
     */
    private fun loadConfig() {
        config = AdNetworkManager.getInstance().getAdObject(
            adSdk,
            AdFormat.REWARDED_INTERSTITIAL
        ) as RewardedInterstitialConfig
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The search is asynchronous, and forwardWebViewReady receives the WebView only if one is
        // found. Its metadata is chosen for the verifier's mediation SDK under AdFormat.REWARDED,
        // not REWARDED_INTERSTITIAL.
        ReflectionUtils.findObjectAsync(
            AdObjectType.ADMOB_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            adNetworkView,
            config!!.getWebViewDetails().getActualMd(
                verifier.mediationSdk,
                AdFormat.REWARDED
            ),
            ::forwardWebViewReady
        )
    }

    private fun forwardWebViewReady(webView: WebView){
        blockChecker.setWebView(webView)
    }

    override fun onAdObjectReady(view: Any?) {
        super.onAdObjectReady(view)
        // Checks that AdActivity is present before the is-check below refers to that type; apps
        // without it skip polling and binding entirely.
        if (CommonUtils.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            // The activity is read once and then passed either to the poller or to the direct
            // AdActivity check.
            val activity = ActivityTracker.getCurrentActivity()

            // Without an activity poller configured, report the AdMob activity directly
            config?.activityDynamicPoller?.let { activityPolling ->
                AdMobPollerController(
                    activityPolling,
                    config?.exoplayerDynamicPoller,
                    config?.genericDetails,
                    adNetworkParams.scope,
                    eventBus,
                    verifier
                ).startPolling(activity, "y0" + "_activity", "y0" + "_exoplayer")
            }
                ?: run {
                    // A null current activity, or one that is not an AdActivity, means nothing is
                    // bound and no event is published.
                    if (activity is AdActivity) {
                        verifier.bindActivity(activity)
                        eventBus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)

                    }
                }

        }

    }

}
