/*
 * Verifies rewarded ads served through direct mediation. verifyAd builds ad info and a
 * network-specific handler for the ad. onAdDisplayed later hands the displayed ad object to that
 * same handler. The handler lives in adNetworkHandler between the two calls, so onAdDisplayed does
 * nothing beyond the base call unless some verifyAd call has set one.
 */
package p.haeg.ads

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class RewardedDirectMediationAdapter(
    mediationParams: MediationParams
) : AdVerifierBase(mediationParams) {

    /**
     * Returns the ad object unchanged for every SDK. The result is the view that the handler and
     * AdNetworkParams receive.
     */
    fun resolveView(view: Any, forAdSdk: AdSdk): Any {
        return view
    }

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

        // An unsupported network is reported through mediationEvent with its id, name and current
        // time. The method then returns DO_NOT_WAIT before any handler is made, so an earlier
        // adNetworkHandler is kept.
        if (!AdNetworkManager.getInstance().isAdSupported(adNetworkSdk)) {
            mediationEvent?.onAdNotVerified(
                adObject, AdFormat.REWARDED,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id.toInt(), adNetworkSdk.name, System.currentTimeMillis()
            )
            return VerificationStatus.DO_NOT_WAIT
        }

        // A null mediation unit id becomes an empty string here.
        val adInfo = createAdInfo(adObject, mediationUnitId ?: "", adContent)
        adInfo.setExtra(adContent)
        // The network cid wins over the mediation cid: with adNetworkCid null and mediationCid
        // "m1", the custom id is "m1".
        adInfo.setCustomId(adNetworkCid ?: mediationCid)
        adInfo.setExtras(extraData, adFormat)
        adInfo.setAdUnitId(adNetworkUnitId)
        val resolvedView = resolveView(adObject, adNetworkSdk)
        val adNetworkParams = AdNetworkParams(
            eventsBridge, adInfo, resolvedView, eventBus,
            mediationEvent = mediationEvent,
            container = null
        )
        // This replaces any earlier handler, and onAdDisplayed uses the replacement. If the
        // router returns null, the result is DO_NOT_WAIT.
        adNetworkHandler = AdNetworkRouter.createRewardedAdapter(adNetworkSdk, adNetworkParams)
        adNetworkHandler?.let { handler ->
            handler.onAdLoaded(resolvedView)
            // verificationStatus is read after onAdLoaded has run, so the caller gets the status
            // the handler holds after loading.
            return handler.verificationStatus
        }
        return VerificationStatus.DO_NOT_WAIT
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
        adNetworkHandler?.onAdObjectReady(adObject)
    }

    fun createAdInfo(view: Any, unitId: String, excludedData: Any?): AdInfo2 {
        // The recorded SDK is always AUTOMATTIC and the format always REWARDED, whatever
        // adNetworkSdk was passed to verifyAd.
        return AdInfo2(AdSdk.AUTOMATTIC, view, AdFormat.REWARDED, unitId)
    }
}
