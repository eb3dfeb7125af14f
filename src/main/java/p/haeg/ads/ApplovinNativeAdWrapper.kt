/*
 * Adapts an AppLovin MAX native ad to BaseNativeAd. It holds the ad weakly and delegates metadata
 * to an ApplovinNativeData built at construction from the APPLOVIN native network config and the
 * placement_id extra. onAdLoaded hands that object the loaded data, and creative and impression
 * ids are read back from it. release drops the view, the mediator references and the native data,
 * after which those getters return null or empty defaults.
 */
package p.haeg.ads

import android.app.Activity
import android.view.ViewGroup

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd

import java.lang.ref.WeakReference

internal class ApplovinNativeAdWrapper(adView: Any, private val mediatorExtraData: AdInfo2) :
    BaseNativeAd() {
    private var adView: WeakReference<Any>? = null

    private var nativeAdWrapper: ApplovinNativeData? = null

    init {
        this.adView = WeakReference(adView)
        nativeAdWrapper = ApplovinNativeData(
            findAdNetworkParams(),
            mediatorExtraData.adSdk,
            AdFormat.NATIVE,
            mediatorExtraData.getExtraOrDefault("placement_id")
        )
    }

    /**
     * clearAdState only notifies the adapter; release is what clears references and drops it.
     */
    override fun clearAdState() {
        nativeAdWrapper?.onDestroy()
    }

    /**
     * Returns the ApplovinNativeData created in init, or null once release has run.
     */
    override fun getReferenceHolder() = nativeAdWrapper

    override fun getVastContent(): String? {
        return null

    }

    fun getImpressionId(): String? {
        return nativeAdWrapper?.eventId
    }

    override fun getAdFormat() = AdType.NATIVE_AD
    fun getAdditionalInfo() = mediatorExtraData.sdkName
    override fun getAdUnitId(): String {
        // Gives an empty string when the view has been collected, released, or is not a MaxAd.
        return maxAd?.adUnitId.orEmpty()
    }

    override fun getContainerView(): ViewGroup? {
        return null
    }

    override fun getAdContent(): String? {
        return null
    }

    override fun unbind() {

    }

    override fun onAdLoaded(data: Any?) {
        nativeAdWrapper?.setReference(WeakReference(data))
    }

    private fun findAdNetworkParams(): AdNetworkConfigBase? {
        return AdNetworkManager.getInstance()
            .getAdObject(AdSdk.APPLOVIN, AdFormat.NATIVE) as AdNetworkConfigBase?
    }

    override fun getCreativeId(objectToSearch: Any?): String {
        return nativeAdWrapper?.creativeId ?: ""
    }

    override fun bindActivity(activity: Activity?) {

    }

    /**
     * Re-evaluated on every read, so it becomes null after release or garbage collection, or when
     * the held object is not a MaxAd.
     */
    private val maxAd: MaxAd?
        get() = adView?.get() as? MaxAd

    override fun getMediationSdk(): AdSdk {
        return mediatorExtraData.adSdk
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.APPLOVIN
    }

    override fun getAdSizeConfig(): AdSizeConfig? {
        // Uses the MaxAd's reported width and height. Without a MaxAd or a size, it falls back to
        // the default native-format config, so the result is never null.
        return maxAd?.size?.let { AdSizeConfig(it.width, it.height) }
            ?: AdSizeConfig(AdFormat.NATIVE)
    }

    /**
     * Clears the weak reference, the mediator data and the native data in turn. Nulling the fields
     * makes later calls such as getImpressionId and getCreativeId fall back to null or an empty
     * string.
     */
    override fun release() {
        adView?.clear()
        adView = null
        mediatorExtraData.clearReferences()
        nativeAdWrapper?.clearData()
        nativeAdWrapper = null
    }

    override fun getAdUnitIdOverride(): String? = mediatorExtraData.adUnitIdOverride

    override fun getPlacementId(): String? = mediatorExtraData.placementId
}
