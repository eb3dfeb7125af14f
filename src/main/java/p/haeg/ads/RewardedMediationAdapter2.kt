/*
 * Verifies rewarded ads that come through mediation. For an unsupported network, verifyAd reports
 * the ad as not verified and returns DO_NOT_WAIT. For a supported one, it builds the event data,
 * asks the router for a network handler, feeds the loaded ad to that handler and returns the
 * handler's status. onAdDisplayed then passes the shown ad to that same stored handler, so it acts
 * only after verifyAd has created one.
 */
package p.haeg.ads

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class RewardedMediationAdapter2(mediationParams: MediationParams) : AdVerifierBase(mediationParams) {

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
		super.verifyAd(adObject, adContent, adNetworkSdk, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid, extraData, mediationEvent)
		return if (!AdNetworkManager.getInstance().isAdSupported(adNetworkSdk)) {
			mediationEvent?.onAdNotVerified(
				adObject,
				AdFormat.REWARDED,
				DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
				adNetworkSdk.id,
				adNetworkSdk.name,
				System.currentTimeMillis()
			)
			VerificationStatus.DO_NOT_WAIT
		} else {
			val eventData = createEventData(adObject, mediationUnitId.orEmpty(), adContent)
			eventData.setExtra(adContent)
			// The network's custom id wins over the mediation custom id when it is non-null.
			eventData.setCustomId(adNetworkCid ?: mediationCid)
			eventData.setExtras(extraData, adFormat)
			eventData.setAdUnitId(adNetworkUnitId)
			val updatedAdObject = resolveView(adObject, adNetworkSdk)
			adNetworkHandler = AdNetworkRouter.createRewardedAdapter(
				adNetworkSdk,
				AdNetworkParams(eventsBridge, eventData, updatedAdObject, eventBus, null, mediationEvent)
			)
			// The return inside apply leaves verifyAd with the handler's status. DO_NOT_WAIT below
			// is reached only when the router returns no handler.
			adNetworkHandler?.apply {
				onAdLoaded(updatedAdObject)
				return verificationStatus
			}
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
		super.onAdDisplayed(adObject, adContent, adNetworkSdk, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid, extraData, displayMediationEvent)
		adNetworkHandler?.onAdObjectReady(adObject)
	}

	fun resolveView(view: Any, forAdSdk: AdSdk): Any? {
		return when (forAdSdk) {
			else -> view
		}
	}

	fun createEventData(view: Any, unitId: String, excludedData: Any?): AdInfo2 {
		// Whatever network SDK verifyAd was given, the event data is tagged with XMEDIATOR as the
		// SDK and REWARDED as the format.
		return AdInfo2(AdSdk.XMEDIATOR, view, AdFormat.REWARDED, unitId)
	}
}
