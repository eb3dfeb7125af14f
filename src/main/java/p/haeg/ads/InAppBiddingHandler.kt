/*
 * Exposes a prebid in-app bidding ad's creative data through the format-provider interface,
 * reading it from the shared PrebidAdapterBase extractor. When the ad's event bus publishes
 * ON_AD_LOADED, the prebid object is resolved from the InAppBidding instance and the mediator's
 * AdInfo2 and passed to the extractor. The creative id, MRAID, VAST and type getters then read
 * whatever the extractor holds. Mediation SDK, container view, unit id, override and size come
 * from the optional AdInfo2. release undoes the subscription and listener and clears the AdInfo2
 * references.
 */
package p.haeg.ads

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

/**
 * Handles in-app bidding integration.
 *
 * Manages the InAppBidding object lifecycle, creative data extraction
 * and access to the mediator's ad data.
 */
internal class InAppBiddingHandler(
    private val inAppBidding: InAppBidding,
    private val dataExtractor: PrebidAdapterBase,
    private val mediatorExtraData: AdInfo2? = null,
    private val nativeFormatClass: AdType? = null
) : WeakAdContainer(), AdFormatProvider {

    init {
        // Hears its ad's load on the ad's event bus; release() stops listening.
        dataExtractor.adNetworkParams.eventBus.subscribe(AdEvent.ON_AD_LOADED, ::onAdLoaded)
    }

    override fun onAdLoaded(data: Any?) {
        // Only a weak reference is given to the extractor, so the extractor does not keep the
        // resolved prebid object alive.
        dataExtractor.setReference(
            WeakReference(
                AdDataReader.resolvePrebidObject(
                    inAppBidding,
                    mediatorExtraData
                )
            )
        )
    }

    override fun getAdFormat(): AdType? {
        return nativeFormatClass
    }

    override fun clearAdState() = Unit

    override fun getMediationSdk(): AdSdk? {
        return mediatorExtraData?.adSdk
    }

    override fun getAdSdk(): AdSdk? {
        // This is always PREBID, whichever SDK mediated the ad.
        return AdSdk.PREBID
    }

    override fun getPlacementId(): String? = null

    override fun getReferenceHolder(): PrebidAdapterBase {
        return dataExtractor
    }

    override fun getContainerView(): ViewGroup? {
        // This is null when there is no AdInfo2 or its ad is not a ViewGroup.
        return mediatorExtraData?.ad as? ViewGroup
    }

    override fun getAdUnitId(): String {
        // This falls back to an empty string when there is no AdInfo2 or it has no placement id.
        return mediatorExtraData?.placementId ?: ""
    }

    override fun getAdUnitIdOverride(): String? {
        return mediatorExtraData?.adUnitIdOverride
    }

    override fun getAdSizeConfig(): AdSizeConfig? {
        // Without an AdInfo2 size, this falls back to a default banner-format size config.
        return mediatorExtraData?.getSize(AdFormat.BANNER) ?: AdSizeConfig(AdFormat.BANNER)
    }

    override fun getCreativeId(objectToSearch: Any?): String? {
        // objectToSearch is ignored; the value is whatever the extractor last read.
        return dataExtractor.creativeId
    }

    override fun getAdContent(): String? {
        return dataExtractor.mraidData
    }

    override fun getVastContent(): String? {
        return dataExtractor.vastData
    }

    override fun getCreativeType(): AdCreativeType {
        return dataExtractor.dataFormat
    }

    override fun release() {
        // Only a ViewGroup carries a hierarchy listener to clear.
        if (inAppBidding is ViewGroup) {
            inAppBidding.setOnHierarchyChangeListener(null)
        }
        dataExtractor.adNetworkParams.eventBus.unsubscribe(AdEvent.ON_AD_LOADED, ::onAdLoaded)
        super.release()
        // The mediator's references are cleared after the base release.
        mediatorExtraData?.clearReferences()
    }
}
