/*
 * Wraps a Pangle banner load so that the loaded banner reaches a PangleBannerAdapter before the
 * publisher's own load listener hears of it. getAdListener returns an internal load listener. On
 * load it drops the previous instance, keeps a weak reference to the banner and attaches the
 * interaction listener. Then, inside the coroutine scope, it builds the adapter, feeds it the
 * banner and calls the publisher's listener on the main thread. Load errors go straight to the
 * publisher. Show, click and dismiss events are forwarded to whichever adapter instance is
 * current.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PangleBannerAdapter2(mediationParams: MediationParams) :
    BaseAdAdapter<PAGBannerAd>(mediationParams) {
    /**
     * mediationParams.adListener must be a PAGBannerAdLoadListener, or the cast throws at
     * construction.
     */
    private val loadListener = mediationParams.listener as PAGBannerAdLoadListener

    init {
        initAdapter()
    }

    private val adLoadListener = object : PAGBannerAdLoadListener {
        override fun onAdLoaded(bannerAd: PAGBannerAd) {
            onBannerLoaded(bannerAd)
        }

        override fun onError(code: Int, message: String) {
            loadListener.onError(code, message)
        }

        fun onBannerLoaded(bannerAd: PAGBannerAd) {
            // The old instance is released before adRef points at the new banner, so a second load
            // does not leave the previous adapter attached.
            releaseAdInstance()
            adRef = WeakReference(bannerAd)

            bannerAd.setAdInteractionListener(interactionListener)

            // This runs after adRef is set, so createAdHolder reads the tag id from this same
            // banner.
            val adInfo = createAdHolder(bannerAd, null, null).apply {
                setAdSdk(AdSdk.PANGLE)
            }

            // With a null scope, no adapter is built and the publisher's listener never gets
            // onAdLoaded.
            scope?.launch {
                adInstance = PangleBannerAdapter(
                    AdNetworkParams(
                        eventsBridge = adStateHolder,
                        eventBus = eventBus,
                        loadedAd = bannerAd,
                        publisherEventsBridge = ahListener,
                        mediatorExtraData = adInfo
                    )
                )
                adInstance.onAdLoaded(bannerAd)
                // The publisher is told only after the adapter has processed the load, and always
                // on the main dispatcher.
                withContext(Dispatchers.Main) {
                    loadListener.onAdLoaded(bannerAd)
                }
            }
        }
    }

    private val interactionListener = object : PAGBannerAdInteractionListener {
        override fun onAdShowed() {
            // adRef is weak, so the adapter may receive null if the banner has already been
            // collected.
            adInstance?.onAdObjectReady(adRef?.get())
        }

        override fun onAdClicked() {
            adInstance?.onAdClicked()
        }

        override fun onAdDismissed() {
            adInstance?.onAdClosed()
        }
    }

    override fun getAdListener(): PAGBannerAdLoadListener {
        return adLoadListener
    }

    /**
     * A null view is replaced by a placeholder object. The unit id is the "tag_id" entry of the
     * banner's media extra info, or null when it is absent or not a String.
     */
    fun createAdHolder(view: PAGBannerAd?, creativeId: String?, excludedData: Any?): AdInfo2 {
        return AdInfo2(
            AdSdk.PANGLE,
            view ?: Any(),
            AdFormat.BANNER,
            adRef.get()?.mediaExtraInfo?.get("tag_id") as? String
        )
    }

    /**
     * Listeners are attached per banner in onBannerLoaded rather than here.
     */
    override fun attachListener() {
        // do nothing
    }

    override fun detachListener() {
        // do nothing
    }
}
