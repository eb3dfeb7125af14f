/*
 * Verifies an Appodeal rewarded ad by passing its ad object to a rewarded handler for the ad's
 * network. verifyAd runs the base verification and rejects unsupported networks through the
 * listener. Otherwise it builds an AdInfo2 in REWARDED format and keeps the handler from
 * AdNetworkRouter.createRewardedAdapter in adNetworkHandler. onAdDisplayed relies on that stored
 * handler, so verifyAd has to run before display events can reach it.
 */
package p.haeg.ads

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AppodealRewardedAdapter(mediationParams: MediationParams) : AdVerifierBase(mediationParams) {

    /**
     * Passes the ad object through untouched; it becomes both loadedAd and the onAdLoaded
     * argument.
     */
    fun getAdView(view: Any, forAdSdk: AdSdk?): Any {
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

        // Checking if the AdNetworkSdk is supported
        if (!AdNetworkManager.getInstance().isAdSupported(adNetworkSdk)) {
            // Reports the rejection with the SDK id as an Int, its name and a millisecond
            // timestamp, and builds no new handler.
            mediationEvent?.onAdNotVerified(
                adObject,
                AdFormat.REWARDED,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            return VerificationStatus.DO_NOT_WAIT
        }

        // A null mediation unit id is sent as an empty string. The network cid wins over the
        // mediation cid, so "n1" and "m1" give "n1".
        val adInfo = createEventData(adObject, mediationUnitId ?: "", adContent).apply {
            setExtra(adContent)
            setCustomId(adNetworkCid ?: mediationCid)
            setExtras(extraData, adFormat)
            setAdUnitId(adNetworkUnitId)
        }
        // Creating AdView
        val adView = getAdView(adObject, adNetworkSdk)

        // Passing reference to adNetworkHandler
        this.adNetworkHandler = AdNetworkRouter.createRewardedAdapter(
            adNetworkSdk, AdNetworkParams(
                eventsBridge = eventsBridge,
                mediatorExtraData = adInfo,
                loadedAd = adView,
                eventBus = eventBus,
                publisherEventsBridge = null,
                mediationEvent = mediationEvent
            )
        )
        // verificationStatus resolves against the handler first, as apply's receiver; a null
        // handler leads to DO_NOT_WAIT.
        adNetworkHandler?.apply {
            onAdLoaded(adView)
            return verificationStatus
        }
        return VerificationStatus.DO_NOT_WAIT
    }

    fun createEventData(view: Any, unitId: String?, excludedData: Any?): AdInfo2 {
        return AdInfo2(AdSdk.APPODEAL, view, AdFormat.REWARDED, unitId)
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
        // No-op when no handler was stored by verifyAd.
        adNetworkHandler?.onAdObjectReady(adObject)
    }
}
