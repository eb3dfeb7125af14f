/*
 * Verifies an interstitial ad from a direct mediation call and sets up the object that later
 * follows that ad on screen. verifyAd runs the base verification and asks AdNetworkManager whether
 * the ad's network is supported. If it is not, verifyAd reports the reason and returns
 * DO_NOT_WAIT. If it is, verifyAd builds an AdInfo2, gets a network handler from AdNetworkRouter
 * and passes it the loaded ad. The handler is stored in adNetworkHandler, so verifyAd must run
 * before onAdDisplayed for the display step to reach it.
 */
package p.haeg.ads

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class InterstitialAdapter(mediationParams: MediationParams) : AdVerifierBase(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<String, Any?>?,
        mediationEvent: TimeoutAdQualityListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            adContent,
            adNetworkSdk,
            mediationUnitId,
            adNetworkUnitId,
            mediationCid,
            adNetworkCid,
            extraData,
            mediationEvent
        )

        // The also block reports an unsupported network to the mediation listener before the early
        // return below. No listener means no report, but the return still happens.
        val supported = AdNetworkManager.getInstance().isAdSupported(adNetworkSdk).also {
            if (!it) {
                mediationEvent?.onAdNotVerified(
                    adObject,
                    AdFormat.INTERSTITIAL,
                    DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                    adNetworkSdk.id,
                    adNetworkSdk.name,
                    System.currentTimeMillis(),
                )
            }
        }
        if (supported.not()) {
            return VerificationStatus.DO_NOT_WAIT
        }
        // A null mediation unit id becomes an empty string here. The network's own unit id is set
        // separately below.
        val adInfo = createAdInfo(adObject, mediationUnitId.orEmpty(), adContent)
        adInfo.setExtra(adContent)
        // The network's custom id wins over the mediation one. For example, adNetworkCid null and
        // mediationCid "m1" gives "m1".
        adInfo.setCustomId(adNetworkCid ?: mediationCid)
        adInfo.setExtras(extraData, adFormat)
        adInfo.setAdUnitId(adNetworkUnitId)

        val preparedView = this.prepareView(adObject, adNetworkSdk)
        // This replaces any handler stored by an earlier verifyAd call on this adapter.
        adNetworkHandler = AdNetworkRouter.createInterstitialAdapter(
            adNetworkSdk,
            AdNetworkParams(
                eventsBridge,
                adInfo,
                preparedView,
                eventBus,
                mediationEvent = mediationEvent,
                inAppBidding = null
            )
        )
        // The handler receives the same object it was built with, so load-time checks see the
        // prepared view.
        adNetworkHandler?.onAdLoaded(preparedView)

        // The handler decides whether the caller should wait. If no handler was created, the
        // caller is told not to wait.
        return adNetworkHandler?.verificationStatus ?: VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdDisplayed(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<String, Any?>?,
        displayMediationEvent: AdQualityListener?
    ) {
        super.onAdDisplayed(
            adObject,
            adContent,
            adNetworkSdk,
            mediationUnitId,
            adNetworkUnitId,
            mediationCid,
            adNetworkCid,
            extraData,
            displayMediationEvent
        )
        // This only does something if verifyAd already created a handler. Otherwise the base
        // display handling is all that runs.
        adNetworkHandler?.onAdObjectReady(adObject)
    }


    /**
     * Returns the ad object unchanged for every network.
     */
    fun prepareView(view: Any, forAdSdk: AdSdk?): Any {
        return view
    }

    /**
     * Always tags the info as an XMEDIATOR interstitial, whatever the ad's network is. The given
     * unit id is passed through as is.
     */
    fun createAdInfo(
        view: Any,
        unitId: String?,
        excludedData: Any?,
    ): AdInfo2 {
        return AdInfo2(AdSdk.XMEDIATOR, view, AdFormat.INTERSTITIAL, unitId)
    }
}
