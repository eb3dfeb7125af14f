/*
 * Builds an AbNormalAd record for one full-screen ad from ad lifecycle events and stores it
 * asynchronously. createAbNormalAd must run first, because it creates the record that every
 * handler writes to. registerListeners maps each AdEvent to a handler, and clear empties that
 * mapping. Each handler updates fields on the shared record and then calls sendReport. sendReport
 * stores the record only after both an impression id and a display time are present.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AbNormalAdTracker(private val adFormat: AdFormat) :
	AdTracker, Clearable {

	/**
	 * Assigned only in createAbNormalAd; if a handler runs before that, Kotlin throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var abNormalAd: AbNormalAd

	override lateinit var listeners: MutableList<EventSubscription<*>>

	override fun registerListeners() {
		// Each subscription pairs an AdEvent with the handler that folds that event's payload into
		// abNormalAd.
		listeners = mutableListOf(
			EventSubscription(AdEvent.ON_AD_DISPLAYED, ::markDisplayed),
			EventSubscription(AdEvent.ON_AD_CLICKED, ::markClicked),
			EventSubscription(AdEvent.ON_AD_CLOSED, ::markClosed),
			EventSubscription(AdEvent.ON_AD_TYPE_EXTRACTED, ::applyAdType),
			EventSubscription(AdEvent.ON_AD_BLOCKED, ::markBlocked),
			EventSubscription(AdEvent.ON_PARAMS_READY, ::applyParams),
			EventSubscription(AdEvent.ON_PLAYER_DURATION_READY, ::applyDuration),
		)
	}

	/**
	 * Returns this tracker only for full-screen formats when the feature is on and the SDK is not in
	 * block-all test mode. abNormalAd is initialised only on that path, so the handlers must not run
	 * otherwise.
	 */
	fun createAbNormalAd(): Clearable? {
		return if (
			AdNetworkManager.getInstance().isAbNormalAdsEnabled() && !SdkConfigHolder2.isBlockAll()
		) {
			when (adFormat) {
				AdFormat.INTERSTITIAL,
				AdFormat.REWARDED,
				AdFormat.REWARDED_INTERSTITIAL,
					-> {
					// Every successful call replaces the record with a fresh one tied to the
					// current session UUID.
					abNormalAd = AbNormalAd(GlobalParamsConfig.sessionUuid.toString())
					this
				}

				else -> {
					null
				}
			}
		} else {
			null
		}
	}

	private fun sendReport() {
		// Earlier events only accumulate fields; storing starts once applyParams has set imp_id
		// and markDisplayed has set display_time. After that, every handler call stores again, so
		// display, then params, then two clicks calls storeAd three times.
		if (abNormalAd.imp_id.isNotEmpty() && abNormalAd.display_time > 0) {
			// The coroutine reads abNormalAd when it runs on the IO dispatcher, so it can see
			// fields set after launch.
			ScopeHolder.scope.launch(Dispatchers.IO) {
				AbNormalAdStore.getInstance().storeAd(abNormalAd)
			}
		}
	}

	override fun clear() {
		listeners.clear()
	}

	private fun markDisplayed(ad: Any?) {
		abNormalAd.display_time = System.currentTimeMillis()
		sendReport()
	}

	private fun applyParams(adRequestData: RequestContext?) {
		adRequestData?.let {
			abNormalAd.imp_id = it.impressionUuid.toString()
			abNormalAd.creative_id = it.creativeId
			abNormalAd.unit_id = it.unitId ?: ""
			abNormalAd.ad_format = it.adFormat.getId()
			// -1 marks an unknown ad type class.
			abNormalAd.ad_format_class = it.adType?.getId() ?: -1
			abNormalAd.ad_network = it.adNetworkSdk.getId().toInt()
			abNormalAd.ad_network_ver =
				AdNetworkManager.getInstance().getSdkVersion(it.adNetworkSdk)
			sendReport()
		}
	}

	private fun markClosed(ad: Any?) {
		// Once blocked, a close records neither end_time nor closed and triggers no store.
		if (abNormalAd.blocked.not()) {
			abNormalAd.end_time = System.currentTimeMillis()
			abNormalAd.closed = true
			sendReport()
		}
	}

	private fun applyDuration(duration: Long?) {
		// Null or non-positive durations, such as 0, change nothing.
		if (duration != null && duration > 0) {
			abNormalAd.video_duration = duration
			sendReport()
		}
	}

	private fun applyAdType(adType: AdCreativeType?) {
		if (adType != null && adType != AdCreativeType.UNKNOWN) {
			abNormalAd.ad_type = adType.code
			sendReport()
		}
	}

	private fun markClicked(ad: Any?) {
		// clicks counts every click, while clicked only records that at least one happened.
		abNormalAd.clicks = abNormalAd.clicks + 1
		abNormalAd.clicked = true
		sendReport()
	}

	private fun markBlocked(adBlockReasons: Array<AdBlockReason>?) {
		// A null array leaves the record untouched, but an empty array still marks the ad blocked
		// with an empty trigger set.
		adBlockReasons ?: return
		abNormalAd.block_time = System.currentTimeMillis()
		abNormalAd.blocked = true
		// Reasons that share an id collapse into a single entry in the set.
		abNormalAd.blocked_triggers = adBlockReasons.map { it.getId() }.toHashSet()
		sendReport()
	}

}
