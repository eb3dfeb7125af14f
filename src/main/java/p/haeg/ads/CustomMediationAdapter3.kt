/*
 * Verifies a custom-mediated interstitial by handing it to an adapter for the network that
 * actually served it. verifyAd runs the base checks first. It stops early when the debug flag is
 * explicitly false or the network is unsupported. Otherwise it builds an AdInfo2 from the ids and
 * extras and asks AdNetworkRouter for an interstitial adapter, which receives the load at once.
 * That adapter is kept in adNetworkHandler, so onAdDisplayed must come after verifyAd for the
 * display to reach it.
 */
package p.haeg.ads

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class CustomMediationAdapter3(mediationParams: MediationParams) :
    AdVerifierBase(mediationParams) {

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

        // The result is null when there is no configuration or debug block.
        val isDebug = SdkConfigHolder2.configuration?.debug?.isDebug()

        // Only an explicit false stops here, so a missing configuration lets verification go on.
        if (isDebug == false) {
            Logger.logSevere("Custom Mediation Should Run Only On Debug")
            return VerificationStatus.DO_NOT_WAIT
        }


        if (!AdNetworkManager.getInstance().isAdSupported(adNetworkSdk)) {
            // The reason is reported as an interstitial with the network's numeric id and name,
            // and the caller is then told not to wait.
            mediationEvent?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            return VerificationStatus.DO_NOT_WAIT
        }

        // A null mediation unit id becomes an empty string. The custom id prefers the network's
        // cid and falls back to the mediation cid, so a null network cid uses the mediation value.
        val adInfo = createAdHolder(adObject, mediationUnitId ?: "", adContent).apply {
            setExtra(adContent)
            setCustomId(adNetworkCid ?: mediationCid)
            setExtras(extraData, this@CustomMediationAdapter3.getAdFormat())
            setAdUnitId(adNetworkUnitId)
        }

        // prepareView hands back the same object, so the adapter sees exactly what the caller
        // passed.
        val finalAdObject = prepareView(adObject, adNetworkSdk)

        val adapter = AdNetworkRouter.createInterstitialAdapter(
            adNetworkSdk,
            AdNetworkParams(
                eventsBridge,
                adInfo,
                finalAdObject,
                eventBus,
                null,
                mediationEvent
            )
        )
        // This is assigned even when the router returns null, which drops any adapter kept from an
        // earlier call; onAdDisplayed then does nothing.
        adNetworkHandler = adapter
        if (adapter != null) {
            // The object is fed straight into the adapter's load handling, and the adapter's own
            // status decides whether the caller waits.
            adapter.onAdLoaded(finalAdObject)
            return adapter.getVerificationStatus()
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

        // This reaches the adapter stored by the latest verifyAd; it is skipped if none was
        // created.
        adNetworkHandler?.onAdObjectReady(adObject)
    }

    fun prepareView(view: Any, forAdSdk: AdSdk): Any {
        return view
    }

    /**
     * The third argument is ignored, and the holder is always tagged CUSTOM and INTERSTITIAL
     * whatever network served the ad.
     */
    fun createAdHolder(view: Any, unitId: String?, excludedData: Any?): AdInfo2 {
        return AdInfo2(AdSdk.CUSTOM, view, AdFormat.INTERSTITIAL, unitId)
    }

}
