package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope

/**
 * What a full-screen handler hands its FeaturesController: the ad's event bus and scope, the
 * network and format, the activity class names force close may finish, whether force close asks
 * listeners first (BEFORE_AD_FORCE_CLOSED), and the muter for auto-play sound.
 */
internal class AdConfigParams @JvmOverloads constructor(
    val eventBus: EventBus,
    val scope: CoroutineScope,
    val adSdk: AdSdk,
    val adFormat: AdFormat,
    val activityClassNames: List<String>? = null,
    val useBeforeCloseEvent: Boolean = false,
    val playerRequest: VideoMuter? = null
) {
    /**
     * A single class name becomes a one-item list. A null name stays null, not an empty list.
     */
    @JvmOverloads
    constructor(
        eventBus: EventBus,
        scope: CoroutineScope,
        adSdk: AdSdk,
        adFormat: AdFormat,
        activityClassName: String?,
        useBeforeCloseEvent: Boolean = false,
        playerRequest: VideoMuter? = null
    ) : this(eventBus, scope, adSdk, adFormat, activityClassName?.let { listOf(it) }, useBeforeCloseEvent, playerRequest)
}
