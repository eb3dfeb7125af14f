/*
 * Verifies rewarded ads that come through a custom mediation path. verifyAd runs the base
 * verification, then, unless a debug configuration says it is not debug, checks network support.
 * It then builds AdInfo2 request params and creates a rewarded adapter through AdNetworkRouter,
 * which receives the ad at once. onAdDisplayed forwards the ad to that same adapter, so it has
 * effect only after verifyAd has created one.
 */
package p.haeg.ads

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class CustomMediationAdapter2(mediationParams: MediationParams) :
    AdVerifierBase(mediationParams) {
    fun prepareView(view: Any, forAdSdk: AdSdk?): Any? {
        return view
    }

    public override fun verifyAd(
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

        // Only blocked when a debug configuration exists and explicitly says it is not debug
        if (SdkConfigHolder2.configuration?.debug?.isDebug() != false) {
            // An unsupported network is reported as not verified, with the REWARDED format, the
            // SDK id and name and the current time, and verification ends without waiting.
            if (!AdNetworkManager.getInstance().isAdSupported(adNetworkSdk)) {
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

            // A null mediation unit id becomes an empty string. createRequestParams ignores
            // adContent and tags the params with AdSdk.CUSTOM, not the given SDK.
            val requestParams: AdInfo2 =
                createRequestParams(adObject, mediationUnitId ?: "", adContent)
            requestParams.setExtra(adContent)
            // The ad network custom id wins over the mediation one when both are set.
            requestParams.setCustomId(adNetworkCid ?: mediationCid)

            requestParams.setExtras(extraData, adFormat)
            requestParams.setAdUnitId(adNetworkUnitId)
            // prepareView returns the view unchanged, so this is the same ad object.
            val adObject = prepareView(adObject, adNetworkSdk)
            adNetworkHandler = AdNetworkRouter.createRewardedAdapter(
                adNetworkSdk, AdNetworkParams(
                    eventsBridge, requestParams, adObject, eventBus, mediationEvent = mediationEvent, inAppBidding = null
                )
            )
            adNetworkHandler?.onAdLoaded(adObject)
            // If no adapter was created, the result falls back to DO_NOT_WAIT.
            return adNetworkHandler?.verificationStatus ?: VerificationStatus.DO_NOT_WAIT
        } else {
            Logger.logWarning("Custom Mediation Should Run Only On Debug")
            return VerificationStatus.DO_NOT_WAIT
        }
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
        // Does nothing when verifyAd has not set a handler.
        adNetworkHandler?.onAdObjectReady(adObject)
    }

    fun createRequestParams(
        view: Any,
        unitId: String?,
        excludedData: Any?
    ): AdInfo2 {
        return AdInfo2(AdSdk.CUSTOM, view, AdFormat.REWARDED, unitId)
    }
}
