/*
 * Base adapter that turns ad lifecycle callbacks into events on the per-ad event bus taken from
 * the params, with empty hooks for subclasses to override. The load and object-ready callbacks
 * first publish a user-consumed event for the mediator's ad on the bus held by SdkConfigHolder2,
 * then publish their own event on the per-ad bus. Click and close callbacks publish directly, and
 * failure and destroy do nothing here.
 */
package p.haeg.ads

/**
 * Represents an abstract base class for ad network adapters, responsible for managing ad events.
 */
internal abstract class AdNetworkAdapter(val adNetworkParams: AdNetworkParams, val features: FeaturesController) : AdEventListener {

    /**
     * Set once from the params in init. The private setter lets subclasses read it but not replace
     * it.
     */
    var eventBus: EventBus
        private set
    val resourceTracker = ReferenceTracker()

    init {
        eventBus = adNetworkParams.eventBus
    }

    /**
     * Destroys the ad network params, clears the tracked references and releases the features.
     */
    override fun onAdDisplayed() {
        adNetworkParams.destroy()
        resourceTracker.clear()
        features.release()
    }

    override fun onAdObjectReady(adNetworkView: Any?) {
        trackUserConsumed(adNetworkParams.mediatorExtraData.ad)
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, adNetworkView)
    }

    open fun onReset() { }

    open fun onRefresh() { }

    open fun startMonitoring() { }

    open fun reloadConfig() { }

    fun trackUserConsumed(view: Any?) {
        // The == true check treats a null result from the validator as invalid, so nothing is
        // published.
        if (AdViewValidator.isValid(view) == true) {
            SdkConfigHolder2.eventBus.publish(AdEvent.ON_USER_CONSUMED, view)
        }
    }

    override fun onAdClicked() {
        // Click events carry true as their payload, while close events carry null.
        eventBus.publish(AdEvent.ON_AD_CLICKED, true)
    }

    override fun onAdClosed() {
        eventBus.publish(AdEvent.ON_AD_CLOSED, null)
    }

    override fun onAdFailed() { }

    override fun onAdDestroyed() { }

    override fun onAdLoaded(adNetworkView: Any?) {
        trackUserConsumed(adNetworkParams.mediatorExtraData.ad)
        eventBus.publish(AdEvent.ON_AD_LOADED, adNetworkView)
    }

    fun isAnyClassPresent(activityClassNameList: List<String>?): Boolean {
        // Returns true on the first name whose class can be loaded. A null or empty list yields
        // false.
        activityClassNameList?.let {
            activityClassNameList.forEach {
                if (CommonUtils.isClassAvailable(it)) {
                    return true
                }
            }
        }
        return false
    }
}
