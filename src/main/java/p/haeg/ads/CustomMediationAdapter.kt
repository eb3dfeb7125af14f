package p.haeg.ads

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * The `CustomMediationAdapter` class extends `AdVerifierBase` to support the verification of ads
 * in Custom Mediation scenarios.
 * This class is specifically tailored to validate ads when the CustomMediation system is used,
 * and it skips validation when the SDK configuration is set to non-debug mode.
 *
 * @param mediationParams Parameters required for mediation, including SDK configuration and other mediation details.
 */
class CustomMediationAdapter(mediationParams: MediationParams) :
    AdVerifierBase(mediationParams) {

    /**
     * Returns the view that is handed to the ad network handler; the provided view is used as is.
     *
     * @param view The original ad view.
     * @param forAdSdk The SDK associated with the ad.
     * @return The original view.
     */
    fun wrapView(view: Any, forAdSdk: AdSdk?): Any {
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

        val sdkConfig = SdkConfigHolder2.configuration

        // Only an explicit non-debug setting stops verification; a missing config or debug section
        // lets it continue.
        if (sdkConfig?.getDebug()?.isDebug() == false) {
            Logger.logWarning("Custom Mediation Should Run Only On Debug" )
            return VerificationStatus.DO_NOT_WAIT
        }

        return if (AdNetworkManager.instance.isAdSupported(adNetworkSdk)) {
            // A null mediation unit id is passed as an empty string.
            val adInfo = createMediationData(adObject, mediationUnitId ?: "", adContent).apply {
                setExtra(adContent)
                // The ad network's creative id takes priority, with the mediation one as the
                // fallback.
                setCustomId(adNetworkCid ?: mediationCid)
                setExtras(extraData, this@CustomMediationAdapter.adFormat)
                setAdUnitId(adNetworkUnitId)
            }
            val view = wrapView(adObject, adNetworkSdk)
            val adEventParams = AdNetworkParams(
                eventsBridge = eventsBridge,
                mediatorExtraData = adInfo,
                loadedAd = view,
                eventBus = eventBus,
                mediationEvent = mediationEvent
            )
            // onAdLoaded is called right after the handler is created, because this path has no
            // separate load callback.
            adNetworkHandler = AdNetworkRouter.createBannerAdapter(adNetworkSdk, adEventParams)?.apply {
                onAdLoaded(view)
            }
            // With no handler created, the caller is told not to wait.
            adNetworkHandler?.verificationStatus ?: VerificationStatus.DO_NOT_WAIT
        } else {
            // The report is always tagged as a banner, whatever the real ad format is.
            mediationEvent?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            VerificationStatus.DO_NOT_WAIT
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
        // With no handler, for example after an unsupported network in verifyAd, display does
        // nothing further.
        adNetworkHandler?.apply {
            onAdObjectReady(adObject)
        }
    }

    /**
     * Creates a mediation AdInfo object for the CustomMediation ad network.
     *
     * @param view The ad view.
     * @param unitId The ad unit ID for mediation.
     * @param excludedData Additional data; not used here.
     */
    fun createMediationData(view: Any, unitId: String?, excludedData: Any?) =
        AdInfo2(AdSdk.CUSTOM, view, AdFormat.BANNER, unitId)
}
