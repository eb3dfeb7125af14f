package p.haeg.ads

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * InterstitialMediationAdapter is responsible for handling interstitial ad mediation.
 */
class InterstitialMediationAdapter(mediationParams: MediationParams) :
    AdVerifierBase(mediationParams) {

    // returns the view unchanged by default
    fun adaptView(view: Any, forAdSdk: AdSdk?): Any {
        return view
    }

    /**
     * Method to verify ad
     * @param adObject any object from publisher side
     * @param adContent the content of the ad
     * @param adNetworkSdk the recognized ad network from the sdk
     * @param mediationUnitId the unit suggested from the ad or mediation side
     * @param adNetworkUnitId the unit id recognized from the ad network side
     * @param mediationCid the cid from mediation side
     * @param adNetworkCid the cid from ad network side
     * @param extraData the extra data
     * @param mediationEvent to flag back to the mediation side, can have null value
     * @return verification status from inside of the [VerificationStatus] for the mediation side
     */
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

        // An unsupported network is reported as an interstitial and verification stops without
        // building an adapter.
        if (!AdNetworkManager.getInstance().isAdSupported(adNetworkSdk)) {
            mediationEvent?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id,
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            return VerificationStatus.DO_NOT_WAIT
        }

        // A null mediation unit id becomes an empty string here, then unitId is replaced by the ad
        // network unit id.
        val adInfo = createAdRequest(adObject, mediationUnitId ?: "", adContent).also {
            it.setExtra(adContent)
            // The ad network cid is preferred, and the mediation cid is the fallback.
            it.setCustomId(adNetworkCid ?: mediationCid)
            it.setExtras(
                extraData,
                adFormat
            )
            it.setAdUnitId(adNetworkUnitId)
        }
        val adObjectAdapt = adaptView(adObject, adNetworkSdk)

        val interstitialAdapter = AdNetworkRouter.createInterstitialAdapter(
            adNetworkSdk,
            AdNetworkParams
                (
                eventsBridge,
                adInfo,
                adObjectAdapt,
                eventBus,
                mediationEvent = mediationEvent
            )
        )
        // Kept so that onAdDisplayed can call onAdObjectReady on the same adapter; it is null if
        // routing failed.
        adNetworkHandler = interstitialAdapter
        interstitialAdapter?.onAdLoaded(adObjectAdapt)
        // Without an adapter, the mediation side is told not to wait.
        return interstitialAdapter?.verificationStatus
            ?: VerificationStatus.DO_NOT_WAIT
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
        // Nothing is shown if no adapter was created in verifyAd.
        adNetworkHandler?.onAdObjectReady(adObject)
    }

    /**
     * This default ignores excludedData, and the unit id is overwritten later by verifyAd.
     */
    fun createAdRequest(
        view: Any,
        unitId: String?,
        excludedData: Any?
    ): AdInfo2 =
        AdInfo2(
            AdSdk.AUTOMATTIC,
            view,
            AdFormat.INTERSTITIAL,
            unitId
        )
}
