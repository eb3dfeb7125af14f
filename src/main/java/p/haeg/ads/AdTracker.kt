package p.haeg.ads

/**
 * Implemented by trackers that build their event subscriptions in registerListeners() and expose
 * them in listeners.
 */
interface AdTracker {
    fun registerListeners()
    val listeners: List<EventSubscription<*>>
}
