/*
 * Verifies banner ads. After the base class runs, a supported network gets an ad info record and a
 * banner adapter from AdNetworkRouter; the adapter is told the ad has loaded, and its verification
 * status is returned. An unsupported network is reported to the mediation listener as not
 * verified, and the caller is told not to wait. The adapter is kept in adNetworkHandler, so
 * onAdDisplayed reaches an adapter only after verifyAd has run.
 */
package p.haeg.ads

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BannerAdVerifier(
    mediationParams: MediationParams
) : AdVerifierBase(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        contentUrl: String?,
        adSdk: AdSdk,
        adUnitId: String?,
        placeId: String?,
        adCidMD5: String?,
        creativeId: String?,
        additionalData: Map<String, Any?>?,
        mediationEvent: TimeoutAdQualityListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            contentUrl,
            adSdk,
            adUnitId,
            placeId,
            adCidMD5,
            creativeId,
            additionalData,
            mediationEvent
        )

        return if (AdNetworkManager.getInstance().isAdSupported(adSdk)) {
            // A null adUnitId becomes an empty string here, and setAdUnitId then sets the ad unit
            // id again from placeId.
            val adParams = createAdParams(adObject, adUnitId ?: "", contentUrl)
            adParams.setExtra(contentUrl)
            // The creative id is used when present; the MD5 value is used only when creativeId is
            // null.
            adParams.setCustomId(creativeId ?: adCidMD5)
            adParams.setExtras(additionalData, adFormat)
            adParams.setAdUnitId(placeId)
            val wrappedView = wrapView(adObject, adSdk)

            // Create the specific verifier based on the SDK
            adNetworkHandler = when (adSdk) {
                else -> AdNetworkRouter.createBannerAdapter(
                    adSdk,
                    AdNetworkParams(eventsBridge, adParams, wrappedView, eventBus, mediationEvent = mediationEvent)
                )
            }

            // The when above has only an else branch, so every supported SDK gets the router's
            // banner adapter; if the router returns null, the caller gets DO_NOT_WAIT.
            adNetworkHandler?.let {
                it.onAdLoaded(wrappedView)
                return it.verificationStatus
            }

            return VerificationStatus.DO_NOT_WAIT
        } else {
            // Reports the banner with AD_NETWORK_NOT_SUPPORTED, the SDK's numeric id and name, and
            // the current time in milliseconds; with no listener, nothing is reported.
            mediationEvent?.let {
                it.onAdNotVerified(
                    adObject,
                    AdFormat.BANNER,
                    DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                    adSdk.id.toInt(),
                    adSdk.getName(),
                    System.currentTimeMillis()
                )
            }
            return VerificationStatus.DO_NOT_WAIT
        }
    }

    override fun onAdDisplayed(
        adObject: Any,
        contentUrl: String?,
        adSdk: AdSdk,
        adUnitId: String?,
        placeId: String?,
        adCidMD5: String?,
        creativeId: String?,
        additionalData: Map<String, Any?>?,
        displayMediationEvent: AdQualityListener?
    ) {
        super.onAdDisplayed(
            adObject,
            contentUrl,
            adSdk,
            adUnitId,
            placeId,
            adCidMD5,
            creativeId,
            additionalData,
            displayMediationEvent
        )
        // Passes the displayed object to the adapter created by the last verifyAd; nothing is
        // called when there is no adapter.
        adNetworkHandler?.onAdObjectReady(adObject)
    }

    /**
     * Returns the object unchanged for every SDK.
     */
    fun wrapView(view: Any, forSdk: AdSdk?): Any {
        return view
    }

    /**
     * Ignores excludedData and always tags the record as an APPODEAL banner, whatever SDK is being
     * verified.
     */
    fun createAdParams(
        adView: Any,
        adUnitId: String?,
        excludedData: Any?
    ): AdInfo2 = AdInfo2(AdSdk.APPODEAL, adView, AdFormat.BANNER, adUnitId)
}
