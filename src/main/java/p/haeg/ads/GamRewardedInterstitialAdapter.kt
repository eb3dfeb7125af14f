/*
 * Wraps a GAM rewarded interstitial load so the app's own load and full-screen callbacks still
 * fire while an adapter, picked from the load response, follows the ad. On load, the ad is stored
 * on the referenced AHGAMRewardedInterstitialAd and ad info is built and reported in a coroutine.
 * An adapter is created unless the network is reported unsupported. On the main thread the app's
 * load callback runs first; then the ad's full-screen callback is saved and, when an adapter
 * exists, replaced by FullScreenListener, which forwards each event to it.
 */
package p.haeg.ads

import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Responsible for processing callbacks from the Rewarded Interstitial Ad.
 */
class GamRewardedInterstitialAdapter(private val mediationParams: MediationParams) : BaseAdAdapter<AHGAMRewardedInterstitialAd>(mediationParams) {

    private val loadCallback = object : RewardedInterstitialAdLoadCallback() {

        override fun onAdLoaded(ad: RewardedInterstitialAd) {
            super.onAdLoaded(ad)

            releaseAdInstance()

            // The ad must be stored here before the coroutine, since createAdInfo reads it back
            // through the same reference.
            adRef.get()?.let { ahRewardedInterstitialAd ->
                ahRewardedInterstitialAd.setRewardedInterstitialAd(ad)
            }

            // Picks the first adapter response with no error and a non-empty class name. For
            // example, responses [A with an error, B clean] give B's class name; if none
            // qualifies, the GAM name is used.
            val adapterClass =
                ad.responseInfo.adapterResponses.firstOrNull { it.adError == null && !TextUtils.isEmpty(it.adapterClassName) }?.adapterClassName
                    ?: AdSdk.GAM.getName()

            // When scope is null, nothing below runs: no reporting, no adapter, and the app's
            // onAdLoaded is not called.
            scope?.launch {
                // Throws if the reference no longer holds the wrapper, or if the wrapper has no
                // ad.
                val adInfo = createAdInfo(adRef.get()!!, null, null)

                MediationResponseUtils.reportMediationCredentials(ad.responseInfo, adInfo)
                MediationResponseUtils.reportBiddingWinner(ad, adInfo, adapterClass)

                val targetAdSdk = AdNetworkRouter.resolveAdSdk(
                    AdSdk.GAM,
                    adInfo.adUnitId,
                    adInfo.isBiddingAd,
                    adapterClass,
                    AdFormat.REWARDED_INTERSTITIAL,
                )
                // A listener that is not a RewardedInterstitialAdLoadCallback gives null here, so
                // the app's onAdLoaded is skipped.
                val originalLoadCallback = mediationParams.getListener() as? RewardedInterstitialAdLoadCallback

                // When the resolved network is unsupported, no adapter is built but the app's load
                // callback is still invoked.
                val unsupportedReported = reportUnsupported(targetAdSdk, AdFormat.REWARDED_INTERSTITIAL)

                // Built only when reportUnsupported returned false, which the non-null assertion on
                // targetAdSdk relies on; without an adapter, attachListener leaves the app's
                // callback on the ad.
                adInstance = if (unsupportedReported) null else AdNetworkRouter.createFallbackAdapter(
                    targetAdSdk!!,
                    AdNetworkParams(adStateHolder, adInfo, ad, eventBus, ahListener, inAppBidding = inAppBidding),
                )
                adInstance?.onAdLoaded(ad)

                withContext(Dispatchers.Main) {
                    originalLoadCallback?.onAdLoaded(ad)
                    // The app's own callback must be read after the app's onAdLoaded runs, since
                    // the app sets it on the ad there; attachListener then replaces it with
                    // fullScreenListener, which forwards every event to the saved callback.
                    fullScreenCallback = ad.fullScreenContentCallback
                    attachListener()
                }
            }
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)

            // Failures go straight to the app's callback; no adapter or ad reference is touched.
            val originalLoadCallback = mediationParams.getListener() as? RewardedInterstitialAdLoadCallback
            originalLoadCallback?.onAdFailedToLoad(loadAdError)
        }
    }

    private val fullScreenListener: FullScreenContentCallback = FullScreenListener()
    /**
     * Holds the app's callback from the load handler until clearAd; events forwarded while it is
     * null reach no one.
     */
    var fullScreenCallback: FullScreenContentCallback? = null

    override fun getAdObject() = loadCallback

    override fun getAdListener(): RewardedInterstitialAdLoadCallback = getAdObject()

    /**
     * Does nothing if the wrapper or its ad is gone, so the ad keeps whatever callback it has.
     */
    override fun attachListener() {
        if (adInstance != null) {
            val ahRewardedInterstitialAd = adRef.get()
            val rewardedInterstitialAd = ahRewardedInterstitialAd?.rewardedInterstitialAd
            rewardedInterstitialAd?.fullScreenContentCallback = fullScreenListener
        }
    }

    override fun detachListener() {
    }

    /**
     * creativeId and excludedData are not used. As a side effect, adUnitId is set on this adapter,
     * and the call throws if the wrapper's ad is null.
     */
    fun createAdInfo(view: AHGAMRewardedInterstitialAd, creativeId: String?, excludedData: Any?): AdInfo2 {
        val rewardedInterstitialAd = view.rewardedInterstitialAd
        this.adUnitId = rewardedInterstitialAd?.adUnitId
        return AdInfo2(AdSdk.GAM, rewardedInterstitialAd!!, AdFormat.REWARDED_INTERSTITIAL, rewardedInterstitialAd.adUnitId)
    }

    override fun clearAd() {
        fullScreenCallback = null
        super.clearAd()
    }

    inner class FullScreenListener : FullScreenContentCallback() {
        /**
         * The callback is cleared first because that step reaches the ad through the wrapper,
         * which the next line empties.
         */
        private fun clearAdReferences() {
            adRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = null
            adRef.get()?.setRewardedInterstitialAd(null)
        }

        override fun onAdClicked() {
            super.onAdClicked()
            fullScreenCallback?.onAdClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            adInstance?.onAdClosed()
            // Release, the app's dismiss callback and clearing the references all wait until the
            // exceeded-duration event jobs finish. The app callback is posted to the main thread,
            // so it may run after clearAdReferences, but it reads the field, which stays set.
            eventBus.awaitJobs(arrayOf(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION)) {
                releaseAdInstance()
                CommonUtils.runOnMainThread {
                    fullScreenCallback?.onAdDismissedFullScreenContent()
                }
                clearAdReferences()
            }
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            // Unlike dismissal, this path does not notify the adapter and clears the references at
            // once.
            fullScreenCallback?.onAdFailedToShowFullScreenContent(adError)
            clearAdReferences()
        }

        override fun onAdImpression() {
            super.onAdImpression()
            fullScreenCallback?.onAdImpression()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            // The state holder is marked stopped before the adapter receives the ad object and
            // before the app is told the ad is showing.
            adStateHolder.markStopped()
            adInstance?.onAdObjectReady(adRef.get()?.rewardedInterstitialAd)
            fullScreenCallback?.onAdShowedFullScreenContent()
        }
    }
}
