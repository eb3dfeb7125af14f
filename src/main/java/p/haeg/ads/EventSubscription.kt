/*
 * Pairs an ad event with an optional callback. Equality and hashCode use both fields, so clear()
 * changes the hash, and two cleared subscriptions for the same event are equal.
 */
package p.haeg.ads

class EventSubscription<T>(
    val event: AdEvent,
    var callback: ((T) -> Unit)?
) {
    fun clear() {
        callback = null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EventSubscription<*>

        if (event != other.event) return false
        if (callback != other.callback) return false

        return true
    }

    override fun hashCode(): Int {
        var result = event.hashCode()
        result = 31 * result + (callback?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        return "EventBusParams(event=$event, callback=$callback)"
    }

}
