/*
 * Wraps AdMob rewarded interstitial loading so each loaded ad is reported, routed to a matching
 * network handler and then handed back to the publisher. AdMob calls loadCallback. That callback
 * stores the ad in the adRef wrapper, picks the winning adapter class name and starts a coroutine.
 * The coroutine reports credentials and the bidding winner, resolves the network and builds a
 * handler unless that network is unsupported. On the main thread it then calls the publisher's
 * load callback, saves the publisher's FullScreenContentCallback and attaches displayCallback.
 * displayCallback relays show, click, impression, failure and dismiss events to both the handler
 * and the saved publisher callback, and it clears the stored ad once the ad fails to show or is
 * dismissed.
 */
package p.haeg.ads

import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RewardedInterstitialAdapter(private val mediationParams: MediationParams) :
    BaseAdAdapter<AHAdmobRewardedInterstitialAd>(mediationParams) {

    /**
     * getAdObject and getAdListener both return this object, so this is the callback handed to
     * AdMob's load call.
     */
    private val loadCallback = object : RewardedInterstitialAdLoadCallback() {
        override fun onAdLoaded(rewardedInterstitialAd: RewardedInterstitialAd) {
            super.onAdLoaded(rewardedInterstitialAd)
            releaseAdInstance()
            adRef.get()?.rewardedInterstitialAd = rewardedInterstitialAd
            // Adapter of the first response that loaded without error, AdMob otherwise
            val adapterClassName = rewardedInterstitialAd.responseInfo.adapterResponses
                .firstOrNull { it.adError == null && !TextUtils.isEmpty(it.adapterClassName) }
                ?.adapterClassName ?: AdSdk.ADMOB.name

            // If scope is null, nothing below runs, and the publisher never receives onAdLoaded.
            scope?.launch {
                // This throws if the wrapper has already been collected, since createAdInfo needs
                // the stored ad.
                val adInfo = createAdInfo(adRef.get()!!, null, null)
                MediationResponseUtils.reportMediationCredentials(rewardedInterstitialAd.responseInfo, adInfo)
                MediationResponseUtils.reportBiddingWinner(
                    rewardedInterstitialAd,
                    adInfo,
                    adapterClassName
                )

                // For example, a bidding ad whose winning adapter is not AdMob can resolve to a
                // network other than the ADMOB default passed first.
                val resolvedAdSdk = AdNetworkRouter.resolveAdSdk(
                    AdSdk.ADMOB,
                    adInfo.getAdUnitId(),
                    adInfo.isBiddingAd(),
                    adapterClassName,
                    AdFormat.REWARDED_INTERSTITIAL
                )
                // A listener of any other type gets no load callbacks from this adapter.
                val publisherCallback = mediationParams.getListener() as? RewardedInterstitialAdLoadCallback
                // When reportUnsupported returns true no handler is built, but the publisher still
                // receives onAdLoaded below.
                adInstance = if (reportUnsupported(resolvedAdSdk, AdFormat.REWARDED_INTERSTITIAL)) null else AdNetworkRouter.createFallbackAdapter(
                    resolvedAdSdk!!,
                    AdNetworkParams(
                        adStateHolder,
                        adInfo,
                        rewardedInterstitialAd,
                        eventBus,
                        ahListener,
                        null,
                        null,
                        null,
                        inAppBidding
                    )
                )
                adInstance?.onAdLoaded(rewardedInterstitialAd)

                // The publisher's callback is read after its onAdLoaded, so a callback it sets
                // there is captured. attachListener must come after that read, or the captured
                // value would be displayCallback itself and every event would relay back to it.
                withContext(Dispatchers.Main) {
                    publisherCallback?.onAdLoaded(rewardedInterstitialAd)
                    fullScreenCallback = rewardedInterstitialAd.fullScreenContentCallback
                    attachListener()
                }
            }
        }

        // Load failures go straight to the publisher; no handler or report is created.
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            (mediationParams.getListener() as? RewardedInterstitialAdLoadCallback)?.onAdFailedToLoad(loadAdError)
        }
    }

    private val displayCallback = FullScreenCallback(this)

    /**
     * This is the publisher's own show callback, and displayCallback forwards each event to it.
     */
    var fullScreenCallback: FullScreenContentCallback? = null

    class FullScreenCallback(
        private val instance: RewardedInterstitialAdapter,
    ) : FullScreenContentCallback() {

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            // Showing marks the state holder as stopped before the handler gets the ad object.
            instance.adStateHolder.markStopped()
            instance.adInstance?.onAdObjectReady(instance.adRef.get()?.rewardedInterstitialAd)
            instance.fullScreenCallback?.onAdShowedFullScreenContent()
        }

        override fun onAdClicked() {
            super.onAdClicked()
            instance.adInstance?.onAdClicked()
            instance.fullScreenCallback?.onAdClicked()
        }

        override fun onAdImpression() {
            super.onAdImpression()
            instance.fullScreenCallback?.onAdImpression()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            instance.fullScreenCallback?.onAdFailedToShowFullScreenContent(adError)
            // The ad reference is dropped only after the publisher has seen the failure.
            releaseAd()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            instance.adInstance?.onAdClosed()

            // Release and the publisher's dismiss callback wait until pending jobs for the
            // limit-duration event finish, so those jobs still see the handler. The publisher is
            // notified on the main thread.
            instance.eventBus.awaitJobs(arrayOf(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION)) {
                instance.releaseAdInstance()
                CommonUtils.runOnMainThread { instance.fullScreenCallback?.onAdDismissedFullScreenContent() }
                releaseAd()
            }
        }

        /**
         * The callback is detached first, while the ad is still reachable, then the ad is cleared
         * from the wrapper.
         */
        private fun releaseAd() {
            instance.adRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = null
            instance.adRef.get()?.rewardedInterstitialAd = null
        }
    }

    override fun getAdListener(): RewardedInterstitialAdLoadCallback = getAdObject()

    override fun getAdObject(): RewardedInterstitialAdLoadCallback = loadCallback

    /**
     * Attaches only when a handler exists. For an unsupported network the publisher's callback
     * stays on the ad and gets events directly.
     */
    override fun attachListener() {
        adInstance?.let {
            adRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = displayCallback
        }
    }

    override fun detachListener() { }

    /**
     * Drops the saved publisher callback before the base cleanup runs.
     */
    override fun clearAd() {
        fullScreenCallback = null
        super.clearAd()
    }

    /**
     * As a side effect this sets adUnitId from the stored ad. It throws if the wrapper holds no
     * ad.
     */
    fun createAdInfo(
        view: AHAdmobRewardedInterstitialAd,
        creativeId: String?,
        excludedData: Any?,
    ): AdInfo2 {
        return view.rewardedInterstitialAd.let {
            adUnitId = it?.adUnitId
            AdInfo2(AdSdk.ADMOB, it!!, AdFormat.REWARDED_INTERSTITIAL, it.adUnitId)
        }
    }
}
