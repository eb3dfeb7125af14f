/*
 * Sets up monitoring of a Pangle rewarded ad whose data arrives as JSON. Construction loads the
 * rewarded config and then processes the loaded ad, which binds an event request built from that
 * config. onAdObjectReady publishes display events, binds an activity and hands that activity
 * window's WebView to the block detector, while extractAdData collects URLs asynchronously and
 * checks them against the same detector. A reset reloads the config.
 */
package p.haeg.ads

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * PangleRewardedJsonAdNetwork handles Pangle rewarded ads delivered as JSON.
 */
class PangleRewardedJsonAdNetwork(adNetworkParams: AdNetworkParams) :
    AdNetworkBase(adNetworkParams, createRequest(adNetworkParams)) {

    companion object {
        /**
         * Lives in the companion because it is called in the superclass constructor argument list,
         * before any instance state exists.
         */
        private fun createRequest(adNetworkParams: AdNetworkParams): FeaturesController = FeaturesController(
            AdConfigParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PANGLE,
                AdFormat.REWARDED,
                "com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity", // activity class from the Pangle SDK
                playerRequest = createPlayerRequest(adNetworkParams)
            )
        )

        /**
         * Player muter for the JSON rewarded media player, passed the Default and then the Main
         * dispatcher.
         */
        private fun createPlayerRequest(adNetworkParams: AdNetworkParams) = ExoPlayerMuter(
            PlayerParams(
                AdSdk.PANGLE,
                AdFormat.REWARDED,
                AdDataType.JSON,
                adNetworkParams.scope,
                AdObjectType.PANGLE_JSON_REWARDED_MEDIA_PLAYER,
                Dispatchers.Default,
                Dispatchers.Main,
                null,
                PlayerConfigOwner.AD
            )
        )
    }

    /**
     * Null until loadRewardedConfig runs; while it is null, bindAdData sets adSource to null.
     */
    private var rewardedConfig: PangleRewardedConfig? = null

    init {
        // The config must be loaded before processAd, because bindAdData builds the event
        // request from it.
        loadRewardedConfig()
        processAd(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    /**
     * Ignores its argument and returns the bound event request's ad object only when that object
     * is a JSONObject.
     */
    override fun extractJson(data: Any?): JSONObject? {
        return (adSource?.referenceHolder?.adObject as? JSONObject)
    }

    override fun bindAdData(adView: Any?, mediatorExtraData: AdInfo2?) {
        // Without mediator data nothing is bound and adSource keeps its previous value.
        val m = mediatorExtraData?:return
        adSource = rewardedConfig?.let {
            AdNetworkEventRequest(
                m, AdType.REWARDED_AD_JSON, AdFormat.REWARDED, PangleDataExtractor(
                    it, JsonKeyPair(
                        AdObjectType.PANGLE_JSON_REWARDED_DATA,
                        AdObjectType.PANGLE_JSON_REWARDED_CREATIVE_ID
                    ), AdFormat.REWARDED
                )
            )
        }
    }

    override fun onReset() {
        super.onReset()
        loadRewardedConfig()
    }

    private fun loadRewardedConfig() {
        // The manager must return a PangleRewardedConfig for Pangle rewarded; the plain cast
        // throws otherwise, including on null.
        rewardedConfig = AdNetworkManager.getInstance().getAdObject(
            AdSdk.PANGLE,
            AdFormat.REWARDED
        ) as PangleRewardedConfig
    }

    /**
     * Returns the view at once; the URL check happens later in the callback, using the urls
     * metadata from the config, which is null when the config is absent.
     */
    override fun extractAdData(view: Any?, adContent: String?): Any? {
        // extract urls and pass them to the webview callback.
        UrlExtractor.collectUrlsAsync(view, rewardedConfig?.urls?.jsonMD) { urls ->
            if (urls != null) {
                blockDetector.isUrlBlocked(WeakReference(blockDetector.webView), urls)
            } else {
                Logger.logError("Can not extract URLs from PangleRewardedJsonAdNetwork!", true)
            }
        }
        return view
    }

    override fun extractPlayerData(view: Any?): Any? {
        return view
    }

    override fun onAdObjectReady(view: Any?) {
        // The user is counted as having seen the ad before the display events are published.
        trackUserConsumed(adNetworkParams.mediatorExtraData.ad)
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, view)
        // An Activity passed in is used directly; any other view falls back to the tracked current
        // activity, which may be null.
        val activity: Activity? = if (view is Activity) view else ActivityTracker.getCurrentActivity()
        adSource.bindActivity(activity)
        eventBus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)

        // Searches from the root of the activity window's decor view; a null activity makes that
        // argument null.
        val extractedWebView = WebViewUtils.findWebViewIn(activity?.window?.decorView?.rootView)
        if (extractedWebView == null) {
            Logger.logError("Can not extract Webview from PangleRewardedJsonAdNetwork!", true)
        }
        // the webview found in the activity window is passed, not the displayed view.
        blockDetector.setWebView(extractedWebView)
    }
}
