/*
 * Adapts a Prebid rewarded ad unit to the SDK's tracking while relaying every callback to the
 * publisher's own listener. internalAdListener intercepts Prebid callbacks, notifies the tracking
 * adInstance and then forwards each call to publisherListener. A loaded unit that AdStateReader
 * judges ready is tracked directly. Otherwise the adapter pulls a GAM RewardedAd out of the unit
 * by reflection and loads it through GamRewardedAd. Inner callback classes then turn GAM load and
 * full-screen events back into publisher calls that carry the original Prebid unit. adConfig
 * supplies the reflection hints for both lookups and is fetched again on destroy.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.RewardedAdUnit
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener
import org.prebid.mobile.rendering.bidding.interfaces.RewardedEventHandler

internal class RewardedMediationAdapter constructor(
    private val mediationParams: MediationParams
) : BaseAdAdapter<RewardedAdUnit>(mediationParams) {

    private var adConfig: AdConfig? = null
    private var publisherListener: RewardedAdUnitListener? = null
    private lateinit var internalAdListener: RewardedAdUnitListener

    /**
     * adConfig must be loaded before any reflection lookup. internalAdListener is lateinit and
     * read by getAdListener, so it must be assigned before that method is called.
     */
    init {
        loadAdConfig()
        // A listener of any other type gives null, and publisher callbacks are then skipped
        // silently.
        publisherListener = mediationParams.getListener() as? RewardedAdUnitListener
        initInternalListener()
        initAdapter()
    }

    private fun initInternalListener() {
        internalAdListener = object : RewardedAdUnitListener {

            private fun RewardedAdUnit.handleLoaded() {
                try {
                    // Exceptions here are only logged, so the publisher still receives onAdLoaded
                    // even when tracking setup fails.
                    adInstance = AdNetworkRouter.createRewardedAdapter(
                        AdSdk.PREBID,
                        AdNetworkParams(
                            adStateHolder,
                            createAdInfo(this, null, null),
                            this,
                            eventBus,
                            ahListener,
                            null,
                            null,
                            null,
                            inAppBidding
                        )
                    )
                    adInstance?.onAdLoaded(this)
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            }

            // releaseAdInstance runs first for every load, even when the unit is null or goes down
            // the GAM path.
            override fun onAdLoaded(adUnit: RewardedAdUnit?) {
                releaseAdInstance()
                adUnit?.let { ad ->
                    if (AdStateReader.isReadyToDisplay(ad)) {
                        ad.handleLoaded()
                        publisherListener?.onAdLoaded(ad)
                    } else {
                        // The Prebid unit wraps a GAM rewarded ad; hand it over to the GAM flow
                        val rewardedAdHandler = ReflectionUtils.findObject(
                            RewardedAd::class.java,
                            ad,
                            adConfig?.gamAdConfig?.md
                        )
                        // The mediation params are copied with a new AHGamRewardedAd and a load
                        // callback that reports to the publisher under the Prebid unit.
                        GamRewardedAd(
                            mediationParams.copy(
                                AHGamRewardedAd(),
                                rewardedAdHandler.createLoadCallback(ad)
                            )
                        ).loadAd(rewardedAdHandler)
                    }
                }
            }

            fun RewardedAd?.createLoadCallback(prebidAd: RewardedAdUnit): RewardedAdLoadCallback {
                this?.setFullScreenContentCallback(RewardedFullScreenCallback(prebidAd))
                return RewardedLoadCallback(prebidAd)
            }

            override fun onAdDisplayed(ad: RewardedAdUnit?) {
                // The ad state is marked stopped before the tracking instance and the publisher
                // hear about the display.
                adStateHolder.markStopped()
                adInstance?.onAdObjectReady(ad)
                publisherListener?.onAdDisplayed(ad)
            }

            // Reward and failure events reach only the publisher; adInstance is not notified.
            override fun onUserEarnedReward(ad: RewardedAdUnit?) {
                publisherListener?.onUserEarnedReward(ad)
            }

            override fun onAdFailed(ad: RewardedAdUnit?, exception: AdException?) {
                publisherListener?.onAdFailed(ad, exception)
            }

            override fun onAdClicked(ad: RewardedAdUnit?) {
                adInstance?.onAdClicked()
                publisherListener?.onAdClicked(ad)
            }

            override fun onAdClosed(ad: RewardedAdUnit?) {
                // The tracking instance receives onAdClosed and then onStop, both before the
                // publisher is told.
                adInstance?.apply {
                    onAdClosed()
                    onStop()
                }
                publisherListener?.onAdClosed(ad)
            }

        }
    }

    override fun getAdListener(): RewardedAdUnitListener {
        return internalAdListener
    }


    private fun loadAdConfig() {
        adConfig = AdNetworkManager.getInstance().getAdObject(
            AdSdk.PREBID,
            AdFormat.REWARDED
        ) as? AdConfig
    }

    override fun destroy() {
        // After the base teardown, adConfig is fetched again from AdNetworkManager.
        super.destroy()
        loadAdConfig()
    }

    fun createAdInfo(
        view: RewardedAdUnit,
        creativeId: String?,
        extraData: Any?
    ): AdInfo2 {
        // The GAM ad unit id comes from the RewardedEventHandler found by reflection inside the
        // unit. It is null when that lookup returns nothing.
        val gamAdUnitId = ReflectionUtils.findObject(RewardedEventHandler::class.java, view, adConfig?.eventHandlerConfig?.md)?.let {
            AdStateReader.getGamAdUnitId(it)
        }

        return AdInfo2(AdSdk.PREBID, view, AdFormat.REWARDED, gamAdUnitId)
    }

    override fun attachListener() {

    }

    override fun detachListener() {

    }


    /**
     * Relays GAM full-screen events to the publisher as Prebid-style calls on the original unit,
     * so both serving paths look the same to the publisher. onAdImpression has no matching
     * publisher call.
     */
    inner class RewardedFullScreenCallback(private val prebidAd: RewardedAdUnit) :
        FullScreenContentCallback() {

        override fun onAdClicked() {
            publisherListener?.onAdClicked(prebidAd)
        }

        override fun onAdDismissedFullScreenContent() {
            publisherListener?.onAdClosed(prebidAd)
        }

        override fun onAdFailedToShowFullScreenContent(gamError: AdError) {
            // The GAM error message is wrapped in an AdException so it fits the Prebid listener
            // signature.
            publisherListener?.onAdFailed(prebidAd, AdException("SDK internal error", gamError.message))
        }

        override fun onAdImpression() {
            //nothing to do
        }

        override fun onAdShowedFullScreenContent() {
            publisherListener?.onAdDisplayed(prebidAd)
        }

    }

    /**
     * Reports the GAM load outcome with the Prebid unit, not the GAM ad, as the argument.
     */
    inner class RewardedLoadCallback(private val prebidAd: RewardedAdUnit) :
        RewardedAdLoadCallback() {
        override fun onAdLoaded(gamAd: RewardedAd) {
            publisherListener?.onAdLoaded(prebidAd)
        }

        override fun onAdFailedToLoad(gamError: LoadAdError) {
            publisherListener?.onAdFailed(prebidAd, AdException("SDK internal error", gamError.message))
        }

    }

}
