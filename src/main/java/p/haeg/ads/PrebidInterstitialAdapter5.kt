/*
 * Wraps a Prebid interstitial ad unit so its lifecycle events feed ad-quality tracking before they
 * reach the publisher's listener. Construction looks up the Prebid interstitial config, takes the
 * publisher listener from the mediation params and builds the internal listener that getAdListener
 * exposes. When a loaded unit is ready to display, a Prebid adapter is created for it. Otherwise
 * the GAM ad object is located by reflection and loaded through a GamInterstitialAdapter, whose
 * callbacks relay back to the external listener.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler

internal class PrebidInterstitialAdapter5(private val mediationParams: MediationParams) :
    BaseAdAdapter<InterstitialAdUnit>(mediationParams) {

    override fun getAdListener(): InterstitialAdUnitListener = internalAdListener

    private lateinit var internalAdListener: InterstitialAdUnitListener
    /**
     * Publisher listener. It is null when the mediation params' listener is not an
     * InterstitialAdUnitListener, and every forward through it is then skipped.
     */
    internal var externalListener: InterstitialAdUnitListener? = null
    /**
     * Prebid interstitial config that supplies the reflection descriptors. It is null when the
     * registered object is of another type, and both lookups then receive a null descriptor.
     */
    private var prebidHandler: InterstitialJsonConfig? = null

    /**
     * Anything that reads getAdListener before createInternalListener has run would throw, because
     * internalAdListener is lateinit.
     */
    init {
        loadPrebidHandler()
        externalListener = mediationParams.listener as? InterstitialAdUnitListener
        createInternalListener()
        initAdapter()
    }

    fun createInternalListener() {
        internalAdListener = object : InterstitialAdUnitListener {
            // GAM callbacks are forwarded to the publisher's listener
            fun createLoadCallback(
                prebidAd: InterstitialAdUnit,
                gamAd: AdManagerInterstitialAd?
            ): AdManagerInterstitialAdLoadCallback {
                // The full-screen callback is attached to the GAM ad before the load callback is
                // returned. With a null gamAd, only load events are relayed.
                gamAd?.setFullScreenContentCallback(
                    InterstitialFullScreenCallback(this@PrebidInterstitialAdapter5, prebidAd)
                )
                return InterstitialLoadCallback(this@PrebidInterstitialAdapter5, prebidAd)
            }

            override fun onAdClicked(adUnit: InterstitialAdUnit?) {
                adInstance?.onAdClicked()
                externalListener?.onAdClicked(adUnit)
            }

            override fun onAdClosed(adUnit: InterstitialAdUnit?) {
                // adInstance is told of the close and then stopped before the publisher is
                // notified.
                adInstance?.onAdClosed()
                adInstance?.onStop()
                externalListener?.onAdClosed(adUnit)
            }

            override fun onAdDisplayed(adUnit: InterstitialAdUnit?) {
                adStateHolder.markStopped()
                adInstance?.onAdObjectReady(adUnit)
                externalListener?.onAdDisplayed(adUnit)
            }

            override fun onAdFailed(adUnit: InterstitialAdUnit?, exception: AdException?) {
                // Failures go only to the publisher, and adInstance is not told.
                externalListener?.onAdFailed(adUnit, exception)
            }

            override fun onAdLoaded(adUnit: InterstitialAdUnit?) {
                // The previous adInstance is released before the null check, so even a null ad
                // unit clears earlier tracking.
                releaseAdInstance()
                adUnit ?: return

                if (AdStateReader.isReadyToDisplay(adUnit)) {
                    createAdapter(adUnit)
                    externalListener?.onAdLoaded(adUnit)
                } else {
                    // Not ready yet: load the ad through the GAM path
                    val adObject = prebidHandler?.gamAdConfig?.md
                    // The GAM interstitial is searched for inside the ad unit using the
                    // gamAdConfig descriptor. A null result still goes on to createLoadCallback
                    // and loadAd.
                    val gamObject = ReflectionUtils.findObject(
                        AdManagerInterstitialAd::class.java,
                        adUnit, adObject
                    )
                    // The mediation params are copied with a new AHGamInterstitialAd and the
                    // relaying load callback.
                    GamInterstitialAdapter(
                        mediationParams.copy(
                            AHGamInterstitialAd(),
                            createLoadCallback(adUnit, gamObject)
                        )
                    ).loadAd(gamObject)
                }
            }

            fun createAdapter(adUnit: InterstitialAdUnit) {
                // Exceptions are logged and swallowed, so the publisher's onAdLoaded still runs
                // after a failed adapter creation. If createPartnerDataSafe throws, adInstance
                // stays null from the earlier release.
                try {
                    val prebidPartner = createPartnerDataSafe(adUnit, null, null)
                    adInstance = AdNetworkRouter.createInterstitialAdapter(
                        AdSdk.PREBID,
                        AdNetworkParams(
                            adStateHolder,
                            prebidPartner,
                            adUnit,
                            eventBus,
                            ahListener,
                            null,
                            null,
                            null,
                            inAppBidding
                        )
                    )
                    adInstance?.onAdLoaded(adUnit)
                } catch (e: Exception) {
                    Logger.ignoreException(e)
                }
            }
        }
    }

    fun loadPrebidHandler() {
        val d = AdNetworkManager.getInstance()
            .getAdObject(AdSdk.PREBID, AdFormat.INTERSTITIAL)
        prebidHandler = d as? InterstitialJsonConfig
    }

    override fun attachListener() {}

    override fun detachListener() {}

    /**
     * After the base teardown, the config is looked up again, so prebidHandler reflects whatever
     * object is registered at that point.
     */
    override fun destroy() {
        super.destroy()
        loadPrebidHandler()

    }

    /**
     * creativeId and excludedData are ignored. The ad unit id is read from the
     * InterstitialEventHandler found in the view by reflection, and it is null when no handler is
     * found.
     */
    fun createPartnerDataSafe(view: InterstitialAdUnit, creativeId: String?, excludedData: Any?): AdInfo2 {
        val adObjectWrapper = ReflectionUtils.findObject(
            InterstitialEventHandler::class.java,
            view,
            prebidHandler?.eventHandlerConfig?.md
        )

        val adUnitId = adObjectWrapper?.let { AdStateReader.getGamAdUnitId(it) }

        return AdInfo2(AdSdk.PREBID, view, AdFormat.INTERSTITIAL, adUnitId)
    }
}
