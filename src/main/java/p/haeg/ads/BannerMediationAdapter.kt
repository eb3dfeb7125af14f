package p.haeg.ads

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * BannerMediationAdapter is responsible for handling banner ad mediation.
 */
class BannerMediationAdapter(mediationParams: MediationParams) : AdVerifierBase(mediationParams) {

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

        // An unsupported network is reported to the mediation side and verification stops here, so
        // no ad request or adapter is built for it.
        if (!AdNetworkManager.getInstance().isAdSupported(adNetworkSdk)) {
            mediationEvent?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id,
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            // DO_NOT_WAIT tells the mediation side not to hold the ad back for a verification
            // result.
            return VerificationStatus.DO_NOT_WAIT
        }

        // A null mediation unit id is passed as an empty string, but unitId is then overwritten
        // with the ad network unit id, which may be null.
        val adInfo = createAdRequest(adObject, mediationUnitId ?: "", adContent).also {
            it.setExtra(adContent)
            // The ad network cid takes priority, and the mediation cid is used only when it is
            // null.
            it.setCustomId(adNetworkCid ?: mediationCid)
            it.setExtras(
                extraData,
                adFormat
            )
            it.setAdUnitId(adNetworkUnitId)
        }
        // The adapted view, not the raw ad object, is what the network adapter receives and is
        // notified with.
        val adObjectAdapt = adaptView(adObject, adNetworkSdk)

        val bannerAdapter = AdNetworkRouter.createBannerAdapter(
            adNetworkSdk,
            AdNetworkParams(
                eventsBridge,
                adInfo,
                adObjectAdapt,
                eventBus,
                mediationEvent = mediationEvent
            )
        )
        // Kept so that onAdDisplayed can reach the same adapter; it becomes null when the
        // router has no adapter for this network.
        adNetworkHandler = bannerAdapter
        bannerAdapter?.onAdLoaded(adObjectAdapt)
        // With no adapter, the result is DO_NOT_WAIT, the same as for an unsupported network.
        return bannerAdapter?.verificationStatus ?: VerificationStatus.DO_NOT_WAIT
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
        // Does nothing if verifyAd was never called or produced no adapter.
        adNetworkHandler?.onAdObjectReady(adObject)
    }

    /**
     * The unit id passed here is later replaced in verifyAd, and excludedData is not used by this
     * default.
     */
    fun createAdRequest(
        view: Any,
        unitId: String?,
        excludedData: Any?
    ): AdInfo2 =
        AdInfo2(
            AdSdk.AUTOMATTIC,
            view,
            AdFormat.BANNER,
            unitId
        )
}
