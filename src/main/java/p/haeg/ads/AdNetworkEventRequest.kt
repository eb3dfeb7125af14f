/*
 * Adapts a Pangle ad, delivered through a mediation layer, to the status-adapter contract.
 * Identifiers and the mediation SDK come from the AdInfo2 given at construction. The ad object
 * seen at load time is held weakly by the AdDataSource, which later supplies the creative id, the
 * ad type and the release. For banners, a PAGBannerAd is unwrapped to its banner view both when it
 * is stored and when the container view is requested.
 */
package p.haeg.ads

import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import java.lang.ref.WeakReference

internal class AdNetworkEventRequest(
    private val mediatorExtraData: AdInfo2,
    private val nativeFormatClass: AdType,
    private val adFormat: AdFormat,
    private val metaDataExtractor: AdDataSource<Any>
) : AbstractStatusAdapter(), AdFormatProvider {


    override fun getAdUnitId(): String? {
        return mediatorExtraData.adUnitId
    }

    override fun getAdUnitIdOverride(): String? {
        return mediatorExtraData.adUnitIdOverride
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.PANGLE
    }

    override fun getPlacementId(): String? {
        return mediatorExtraData.placementId
    }

    override fun getMediationSdk(): AdSdk {
        return mediatorExtraData.adSdk
    }

    override fun getReferenceHolder(): AdDataSource<Any> {
        return metaDataExtractor
    }

    /**
     * Synchronized on this instance. Only the BANNER format with a PAGBannerAd is unwrapped to its
     * bannerView; any other object, including null, is stored in the weak reference unchanged.
     */
    @Synchronized
    override fun onAdLoaded(objectToSearch: Any?) {
        var extractedData: Any? = objectToSearch
        if (adFormat == AdFormat.BANNER && isPangleBannerView(objectToSearch)) {
            extractedData = (extractedData as PAGBannerAd).bannerView
        }
        metaDataExtractor.setReference(WeakReference(extractedData))

    }

    /**
     * objectToSearch is ignored, and the id comes from the reference stored in onAdLoaded.
     */
    override fun getCreativeId(objectToSearch: Any?): String? {
        return metaDataExtractor.getCreativeId()
    }

    override fun getAdFormat(): AdType? {
        // Banner, interstitial and rewarded formats use the type detected by the data source;
        // every other format falls back to nativeFormatClass from the constructor.
        return when (adFormat) {
            AdFormat.BANNER, AdFormat.INTERSTITIAL, AdFormat.REWARDED -> {
                metaDataExtractor.getAdType()
            }

            else -> {
                nativeFormatClass
            }
        }
    }

    override fun release() {
        metaDataExtractor.release()
    }

    override fun getAdSizeConfig(): AdSizeConfig {
        // The size is always looked up for BANNER, whatever adFormat is.
        return mediatorExtraData.getSize(AdFormat.BANNER)
    }

    override fun getContainerView(): ViewGroup? {
        // An ad that is itself a ViewGroup is returned directly. Otherwise only a banner-format
        // PAGBannerAd yields its bannerView, and only when that view is a ViewGroup.
        return if (mediatorExtraData.ad is ViewGroup) {
            mediatorExtraData.ad as ViewGroup
        } else {
            if ((adFormat == AdFormat.BANNER) && isPangleBannerView(mediatorExtraData.ad)
            ) {
                (mediatorExtraData.ad as PAGBannerAd).bannerView as? ViewGroup
            } else {
                null
            }
        }
    }

    override fun bindActivity(activity: Activity?) {
    }

    override fun clearAdState() {

    }

    fun isPangleBannerView(view: Any?): Boolean {
        // The class check runs before the is-test, so a missing Pangle class gives false instead
        // of a class-loading error.
        if (!CommonUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            return false
        }
        return view is PAGBannerAd
    }

    override fun getAdContent(): String? {
        return null
    }

    override fun getVastContent(): String? {
        return null
    }

    override fun unbind() {

    }

}
