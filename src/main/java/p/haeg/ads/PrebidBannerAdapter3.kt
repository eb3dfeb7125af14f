/*
 * Wraps a Prebid BannerView. It reads the publisher's BannerViewListener from the banner by
 * reflection, installs its own listener in its place, and forwards each callback to the original.
 * On load, it resets ad state, finds the banner's BannerEventHandler, and either passes an
 * embedded GAM banner to GamBannerAd or builds Prebid ad data and routes it to a banner adapter
 * held in adInstance. The publisher's onAdLoaded is forwarded only when the handler has an
 * embeddedBanner field.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.listeners.BannerViewListener
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler

internal class PrebidBannerAdapter3(private val mediationParams: MediationParams) : BaseAdAdapter<BannerView>(mediationParams) {

    /**
     * Filled by captureOriginalListener; while it is null, every forwarding call is skipped.
     */
    var bannerListener: BannerViewListener? = null
    private lateinit var internalAdListener: BannerViewListener

    init {
        // The listener must exist before initAdapter. attachListener silently skips
        // attaching while it is uninitialized.
        createInternalListener()
        initAdapter()
    }

    override fun captureOriginalListener() {
        try {
            // The field is located by type name, and as? gives null instead of throwing when the
            // value has another type.
            adRef.get()?.let { prebidBanner ->
                bannerListener = ActivityTracker.getFieldValue(
                    prebidBanner,
                    ActivityTracker.findFieldByTypeName(
                        prebidBanner::class.java,
                        "BannerViewListener"
                    )
                ) as? BannerViewListener
            }
        } catch (e: Exception) {
            // Reflection failures are reported as a missing listener and then swallowed, so
            // construction continues with bannerListener null.
            AdRequestHelper.showAdWithName(
                ErrorType.MISSING_AD_LISTENER,
                "BannerViewListener",
                "Missing Prebid BannerViewListener"
            )
            Logger.ignoreException(e)
        }
    }

    override fun attachListener() {
        if (::internalAdListener.isInitialized) {
            adRef.get()?.setBannerListener(internalAdListener)
        }
    }

    private fun createInternalListener() {
        internalAdListener = object : BannerViewListener {
            override fun onAdClicked(bannerView: BannerView) {
                bannerListener?.onAdClicked(bannerView)
            }

            override fun onAdClosed(bannerView: BannerView) {
                bannerListener?.onAdClosed(bannerView)
            }

            // adInstance sees the ad before the publisher listener does.
            override fun onAdDisplayed(ad: BannerView) {
                adInstance?.onAdObjectReady(ad)
                bannerListener?.onAdDisplayed(ad)
            }

            override fun onAdFailed(ad: BannerView, exception: AdException) {
                bannerListener?.onAdFailed(ad, exception)
            }

            override fun onAdLoaded(ad: BannerView) {
                // The previous adInstance is released before the new load, so a reload does not
                // keep the old adapter.
                releaseAdInstance()
                loadAd(ad)
            }
        }
    }

    override fun getAdListener(): BannerViewListener {
        return internalAdListener
    }

    fun createBannerAdData(view: BannerView, creativeId: String?, excludedData: Any?): AdInfo2{
        return AdInfo2(AdSdk.PREBID, view, AdFormat.BANNER, creativeId)
    }

    override fun loadAd(prebidAd: Any?) {
        // State is reset even for null input, which then returns with nothing loaded.
        adStateHolder.reset()
        if (prebidAd == null) return

        // If no BannerEventHandler is found, neither loading path runs and the publisher's
        // onAdLoaded is never called.
        ReflectionUtils.findObject(
            BannerEventHandler::class.java,
            prebidAd,
            0
        )?.let { bannerEventHandler ->
            var handled = false
            ActivityTracker.findField(
                bannerEventHandler::class.java,
                "embeddedBanner"
            )?.let { field ->
                field.isAccessible = true
                // A non-null embeddedBanner sends the ad to GamBannerAd; otherwise the ad is built
                // from the Prebid bid response.
                field.get(bannerEventHandler)?.let { embeddedBanner ->
                    GamBannerAd(mediationParams)
                        .loadAd(embeddedBanner)
                } ?: run {
                    prebidAdLoaded(
                        prebidAd = prebidAd as BannerView,
                        bannerEventHandler = bannerEventHandler
                    )
                }
                // Set whether or not embeddedBanner was null, so only a missing field suppresses
                // the onAdLoaded forward.
                handled = true
            }

            // The publisher hears about the load only after the inner adapter has been set up.
            if (handled) {
                (prebidAd as BannerView).let { interstitial ->
                    bannerListener?.onAdLoaded(interstitial)
                }
            }
        }

    }

    private fun prebidAdLoaded(
        prebidAd: BannerView, bannerEventHandler: BannerEventHandler,
    ) {
        // The GAM ad unit id from the event handler fills the creative id slot.
        val bannerAdData = createBannerAdData(
            prebidAd,
            AdStateReader.getGamAdUnitId(bannerEventHandler),
            null
        )

        // The size uses the first and last configured sizes. With one size, both values are the
        // same; an empty list makes first() throw NoSuchElementException.
        bannerAdData.setSize(
            AdSizeConfig(
                AdFormat.BANNER,
                prebidAd.getBidResponse().getAdUnitConfiguration().getSizes().first(),
                prebidAd.getBidResponse().getAdUnitConfiguration().getSizes().last()
            )
        )

        val adNetworkParams = AdNetworkParams(
            adStateHolder, bannerAdData, prebidAd, eventBus,
            ahListener, null, null, null, inAppBidding
        )
        val params= AdNetworkRouter.createBannerAdapter(AdSdk.PREBID, adNetworkParams)
        // adInstance is replaced even when the router returns null.
        adInstance = params

        // If the router returns null, nothing receives onAdLoaded, and adInstance has already been
        // set to null.
        params?.onAdLoaded(prebidAd)
    }




}
