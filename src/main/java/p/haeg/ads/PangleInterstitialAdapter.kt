/*
 * Wraps Pangle interstitial loading so that ad events pass through this SDK before they reach the
 * app's listener. The init block builds two callbacks. loadCallback is handed to Pangle through
 * getAdListener; it stores a weak reference to the loaded ad, attaches interactionCallback, and
 * builds a PangleInterstitialJsonAdNetwork in a coroutine. Only after that does it forward
 * onAdLoaded on the main thread. interactionCallback relays click, dismiss and show events to
 * adInstance, so they are lost while adInstance is still null.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PangleInterstitialAdapter(
    mediationParams: MediationParams,
) :
    BaseAdAdapter<PAGInterstitialAd>(mediationParams) {

    /**
     * The cast throws ClassCastException during construction if the supplied listener is not a
     * PAGInterstitialAdLoadListener.
     */
    var loadListener = mediationParams.listener as PAGInterstitialAdLoadListener
    private lateinit var loadCallback: PAGInterstitialAdLoadListener
    private lateinit var interactionCallback: PAGInterstitialAdInteractionListener

    init {
        initAdapter()

        // interactionCallback is assigned after this object, but it is read only inside
        // onAdLoaded, which runs after init has finished.
        loadCallback = object : PAGInterstitialAdLoadListener {
            override fun onAdLoaded(interstitialAd: PAGInterstitialAd) {
                releaseAdInstance()
                adRef = WeakReference(interstitialAd)
                interstitialAd.setAdInteractionListener(interactionCallback)
                // createExtraData reads tag_id from adRef, so adRef must be assigned first, as it
                // is two lines above.
                createExtraData(interstitialAd, null, null).apply {
                    sdkOverride = AdSdk.PANGLE
                    // If scope is null nothing is launched, and the app's listener never receives
                    // onAdLoaded.
                    scope?.launch {
                        adInstance = PangleInterstitialJsonAdNetwork(
                            AdNetworkParams(
                                adStateHolder,
                                this@apply,
                                interstitialAd,
                                eventBus,
                                ahListener
                            )
                        )
                        adInstance?.onAdLoaded(interstitialAd)
                        // The app's listener is notified on the main thread, only after the
                        // network object has handled the load.
                        withContext(Dispatchers.Main) {
                            loadListener.onAdLoaded(interstitialAd)
                        }
                    }
                }
            }

            override fun onError(code: Int, message: String) {
                loadListener.onError(code, message)
            }
        }
        interactionCallback = object : PAGInterstitialAdInteractionListener {
            override fun onAdClicked() {
                adInstance?.onAdClicked()
            }

            override fun onAdDismissed() {
                adInstance?.onAdClosed()
            }

            override fun onAdShowed() {
                // The state holder is marked stopped before the shown ad object is passed on.
                adStateHolder.markStopped()
                adInstance?.onAdObjectReady(adRef?.get())
            }
        }

    }

    override fun getAdListener() = loadCallback

    /**
     * Intentionally empty: listeners are connected through getAdListener and
     * setAdInteractionListener.
     */
    override fun attachListener() {

    }

    override fun detachListener() {

    }

    /**
     * The ad unit id is the tag_id entry of the stored ad's mediaExtraInfo, or null if it is
     * missing or not a String. A null view is replaced by a plain Any.
     */
    fun createExtraData(view: PAGInterstitialAd?, creativeId: String?, excludedData: Any?): AdInfo2 {
        return AdInfo2(
            AdSdk.PANGLE, view ?: Any(),
            AdFormat.INTERSTITIAL,
            adRef.get()?.mediaExtraInfo?.get("tag_id") as? String
        )
    }
}
