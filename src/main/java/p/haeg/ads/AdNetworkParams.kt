/*
 * Bundles what one ad network adapter needs for a single ad: reporting bridges, mediator data, an
 * event bus, optional bidding and metadata sources, and its own coroutine scope. The loaded ad is
 * held only weakly, so the ad object can be garbage-collected while these params live. destroy
 * tears the bundle down and ends the scope.
 */
package p.haeg.ads

import android.view.ViewGroup
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.appharbr.sdk.engine.listeners.AHListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class AdNetworkParams(
    val eventsBridge: AdEventReporter,
    val mediatorExtraData: AdInfo2,
    loadedAd: Any?,
    val eventBus: EventBus,
    val publisherEventsBridge: AHListener? = null,
    val mediationEvent: TimeoutAdQualityListener? = null,
    val container: ViewGroup? = null,
    var metaDataExtractor: AdReferenceHolder<*>? = null,
    val inAppBidding: InAppBidding? = null,
) {
    val scope: CoroutineScope = ScopeHolder.createScope()
    private var adViewRef: WeakReference<Any?> =
        WeakReference(loadedAd)
    var adKey: String = ""

    /**
     * Reads null once the ad has been collected or after destroy. Setting it swaps in a new weak
     * reference, so the params never hold the ad strongly.
     */
    var loadedAd: Any?
        get() = adViewRef.get()
        set(adView) {
            this.adViewRef = WeakReference(adView)
        }

    fun hasInAppBidding(): Boolean {
        return inAppBidding != null
    }

    fun destroy() {
        mediatorExtraData.clearReferences()
        adViewRef.clear()
        mediationEvent?.destroy()
        metaDataExtractor = null
        // Once cancelled, this scope cannot launch new work, so the params should not be reused
        // after destroy.
        scope.cancel()
    }
}
