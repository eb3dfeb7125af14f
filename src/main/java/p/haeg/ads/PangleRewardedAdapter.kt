/*
 * Puts its own load listener in front of the app's Pangle rewarded-ad load listener. When an ad
 * loads, it keeps a weak reference to the ad, attaches interactionListener and builds AdInfo2.
 * Then, in a coroutine, it creates a PangleRewardedJsonAdNetwork and passes onAdLoaded to the
 * app's listener on the main thread. Show, click and dismiss events go to that network instance.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class PangleRewardedAdapter(
    mediationParams: MediationParams
) : BaseAdAdapter<PAGRewardedAd>(mediationParams) {

    private var loadListener: PAGRewardedAdLoadListener
    init {
        // The cast fails if the params carry another listener type. Kotlin runs initializers in
        // declaration order, so adLoadListener and interactionListener below are not yet assigned
        // while initAdapter runs.
        loadListener = mediationParams.listener as PAGRewardedAdLoadListener
        initAdapter()
    }

    private val adLoadListener = object : PAGRewardedAdLoadListener {
        override fun onAdLoaded(rewardedAd: PAGRewardedAd) {
            // releaseAdInstance runs before adRef and adInstance are replaced with this ad's
            // objects.
            releaseAdInstance()
            adRef = WeakReference(rewardedAd)
            rewardedAd.setAdInteractionListener(interactionListener)
            // createAdInfo reads the tag id through adRef, so adRef must be set first, as it is
            // above.
            val adInfo = createAdInfo(rewardedAd, null, null)
            adInfo.sdkOverride = AdSdk.PANGLE

            // If scope is null, nothing in this block runs, and the app's listener never receives
            // onAdLoaded.
            scope?.launch {
                val adNetworkParams = AdNetworkParams(
                    adStateHolder, adInfo, rewardedAd, eventBus, ahListener,
                    container = null
                )
                adInstance = PangleRewardedJsonAdNetwork(adNetworkParams)
                adInstance?.onAdLoaded(rewardedAd)
                withContext(Dispatchers.Main) { loadListener.onAdLoaded(rewardedAd) }
            }
        }

        override fun onError(code: Int, message: String) {
            loadListener.onError(code, message)
        }
    }

    val interactionListener = object : PAGRewardedAdInteractionListener {
        override fun onAdShowed() {
            adStateHolder.markStopped()
            adInstance?.onAdObjectReady(adRef?.get())
        }
        override fun onAdClicked() { adInstance?.onAdClicked() }
        override fun onAdDismissed() { adInstance?.onAdClosed() }
        // Reward callbacks are not passed on to any other listener.
        override fun onUserEarnedReward(rewardItem: PAGRewardItem?) {}
        override fun onUserEarnedRewardFail(code: Int, message: String?) {}
    }

    override fun getAdListener(): PAGRewardedAdLoadListener {
        return adLoadListener
    }

    override fun attachListener() {
    }

    /**
     * The tag id comes from the ad held in adRef, not from view. It is null when mediaExtraInfo
     * has no String under "tag_id".
     */
    fun createAdInfo(view: PAGRewardedAd?, creativeId: String?, excludedData: Any?) =
        AdInfo2(
            AdSdk.PANGLE,
            view ?: Any(),
            AdFormat.REWARDED,
            adRef?.get()?.mediaExtraInfo?.get("tag_id") as? String
        )

    override fun detachListener() {}
}
