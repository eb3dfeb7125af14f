/*
 * Verifies XMediator banner ads by routing each one to an adapter for the network that served it.
 * verifyAd first records the ad through the base class, rejects unsupported networks at once and
 * builds AdInfo2 partner data. It then stores the routed adapter in adNetworkHandler.
 * onAdDisplayed later forwards the shown ad to that same handler, so verifyAd must run first for
 * the display event to reach it.
 */
package p.haeg.ads

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class XMediatorBannerAdapter(mediationParams: MediationParams) :
    AdVerifierBase(mediationParams) {

    /**
     * Returns the view unchanged for every network, and forAdSdk is not used.
     */
    fun resolveAdObject(view: Any, forAdSdk: AdSdk?): Any {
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

        // An unsupported network is reported through mediationEvent with the current time, and
        // DO_NOT_WAIT is returned without touching adNetworkHandler.
        if (!AdNetworkManager.getInstance().isAdSupported(adNetworkSdk)) {
            mediationEvent?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id,
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            return VerificationStatus.DO_NOT_WAIT
        }

        // Built with the mediation unit id, or an empty string if it is null; setAdUnitId below
        // then passes in adNetworkUnitId.
        val adPartnerData = createBannerData(
            adObject,
            mediationUnitId.orEmpty(),
            adContent
        )
        adPartnerData.setExtra(adContent)
        // The network's creative id takes precedence, and mediationCid is used only when it is
        // null.
        adPartnerData.setCustomId(adNetworkCid ?: mediationCid)
        adPartnerData.setExtras(extraData, adFormat)
        adPartnerData.setAdUnitId(adNetworkUnitId)
        val resolvedAdObject = resolveAdObject(adObject, adNetworkSdk)
        // The result is stored in adNetworkHandler even when it is null. A null adapter gives
        // DO_NOT_WAIT.
        return AdNetworkRouter.createBannerAdapter(
            adNetworkSdk,
            AdNetworkParams(
                eventsBridge,
                adPartnerData,
                resolvedAdObject,
                eventBus,
                mediationEvent = mediationEvent,
                inAppBidding = null
            )
        ).also { adNetworkHandler = it }?.let {
            // The adapter sees the ad as loaded before its verification status is returned.
            it.onAdLoaded(resolvedAdObject)
            return it.getVerificationStatus()
        } ?: VerificationStatus.DO_NOT_WAIT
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
        // Does nothing if verifyAd never ran or routing returned null.
        adNetworkHandler?.onAdObjectReady(adObject)
    }

    /**
     * unitId is stored as given, and excludedData is ignored.
     */
    fun createBannerData(view: Any, unitId: String?, excludedData: Any?) = AdInfo2(
        AdSdk.XMEDIATOR, view, AdFormat.BANNER, unitId
    )
}
