/*
 * Builds the feature set for one ad from its config when constructed, then subscribes each
 * tracker's listeners to the shared event bus; release undoes this. At most three features are
 * added: the abnormal-ad tracker, the auto-play sound handler and the force-close feature. Each is
 * added only when its factory call returns non-null.
 */
package p.haeg.ads

internal class FeaturesController(val featuresParams: AdConfigParams) {

    /**
     * Owns every feature created in init until release clears them.
     */
    private val features = mutableListOf<Clearable>()

    val isOmEnabled: Boolean
        get() = omEnabled

    /**
     * This must stay above init. Kotlin runs initializers in source order, so placing it below
     * init would reset the flag to false after init had set it.
     */
    private var omEnabled = false

    init {
        val abNormalAdTracker = AbNormalAdTracker(featuresParams.adFormat)
        abNormalAdTracker.createAbNormalAd()?.let {
            features.add(it)
        }

        val autoPlayTrackerData = AutoPlaySoundTracker(
            featuresParams.scope,
            featuresParams.eventBus,
            featuresParams.playerRequest
        )

        autoPlayTrackerData.asAutoPlayHandler()?.let {
            features.add(it)
        }

        ForceCloseController(
            featuresParams.eventBus,
            featuresParams.adSdk,
            featuresParams.adFormat,
            featuresParams.useBeforeCloseEvent,
            featuresParams.activityClassNames
        ).start(
        )?.let {
            // The flag depends only on whether ForceCloseController.start returned a feature, not
            // on the other two features.
            omEnabled = true
            features.add(it)
        }

        // This runs after all features are added, so every tracker gathered above gets subscribed.
        initialize()
    }

    /**
     * Trackers are unsubscribed before clear() so no event reaches a cleared feature; the list is
     * emptied so a second release does nothing.
     */
    fun release() {
        features.forEach {
            if (it is AdTracker) {
                featuresParams.eventBus.unsubscribe(it.listeners)
            }
            it.clear()
        }
        features.clear()
    }

    /**
     * Only features that are AdTracker take part. registerListeners runs before subscribeAll, so
     * the listener list is registered before it is handed to the bus.
     */
    fun initialize() {
        features.forEach {
            if (it is AdTracker) {
                it.registerListeners()
                featuresParams.eventBus.subscribeAll(it.listeners)
            }
        }
    }
}
