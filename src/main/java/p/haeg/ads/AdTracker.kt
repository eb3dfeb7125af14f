package p.haeg.ads

/**
 * Implemented by trackers that expose their event subscriptions and can be reset.
 */
interface AdTracker {
    fun reset()
    fun getTrackers(): List<EventSubscription<*>>
}
