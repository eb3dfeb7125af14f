package p.haeg.ads

import android.app.Activity
import android.view.ViewGroup

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd

import java.lang.ref.WeakReference

internal class ApplovinNativeAdWrapper(adView: Any, private val mediatorExtraData: AdInfo2) :
    BaseNativeAd() {
    /**
     * Held weakly so this wrapper never keeps the loaded ad alive after the host drops it.
     */
    private var adView: WeakReference<Any>? = null

    private var nativeAdWrapper: ApplovinNativeData? = null

    /**
     * The placement id comes from the mediator's extras and is passed once here; later changes are
     * not seen.
     */
    init {
        this.adView = WeakReference(adView)
        nativeAdWrapper = ApplovinNativeData(
            findAdNetworkParams(),
            mediatorExtraData.mediatorSdk,
            AdFormat.NATIVE,
            mediatorExtraData.getExtra("placement_id")
        )
    }

    /**
     * release only notifies the adapter; destroy is what clears references and drops it.
     */
    override fun release() {
        nativeAdWrapper?.onDestroy()
    }

    override fun getAdapter() = nativeAdWrapper

    override fun getVideoUrl(): String? {
        return null

    }

    override fun getCreativeId(): String? {
        return nativeAdWrapper?.getEventId()
    }

    override fun getAdType() = AdType.NATIVE_AD
    override fun getAdNetworkName() = mediatorExtraData.adNetworkName
    override fun getAdUnitId(): String {
        // Empty string once the ad has been collected or is not a MaxAd.
        return maxAd?.adUnitId.orEmpty()
    }

    override fun getAdContainer(): ViewGroup? {
        return null
    }

    override fun getPrice(): String? {
        return null
    }

    override fun onPause() {

    }

    override fun onAdLoaded(data: Any?) {
        // The loaded data is handed over weakly, matching how the ad view itself is held.
        nativeAdWrapper?.setReference(WeakReference(data))
    }

    private fun findAdNetworkParams(): AdNetworkConfigBase? {
        return AdNetworkManager.getInstance()
            .getAdObject(AdSdk.APPLOVIN, AdFormat.NATIVE) as AdNetworkConfigBase?
    }

    override fun resolveCreativeId(objectToSearch: Any?): String {
        // Empty string when destroyed, since the adapter is then null.
        return nativeAdWrapper?.creativeId ?: ""
    }

    override fun onActivityAttached(activity: Activity?) {

    }

    /**
     * Re-read on each access because the weak reference can clear at any time.
     */
    private val maxAd: MaxAd?
        get() = adView?.get() as? MaxAd

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }

    override fun getSdk(): AdSdk {
        return AdSdk.APPLOVIN
    }

    override fun getAdSize(): AdSizeConfig? {
        // Falls back to the default native size when no MaxAd size is available.
        return maxAd?.size?.let { AdSizeConfig(it.width, it.height) }
            ?: AdSizeConfig(AdFormat.NATIVE)
    }

    /**
     * Order matters: the adapter is reset before its reference is dropped, so it can clean up
     * first.
     */
    override fun destroy() {
        adView?.clear()
        adView = null
        mediatorExtraData.release()
        nativeAdWrapper?.reset()
        nativeAdWrapper = null
    }
}
