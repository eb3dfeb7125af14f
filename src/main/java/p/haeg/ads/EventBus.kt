/*
 * Keyed publish/subscribe bus where each listener of a published event runs in its own coroutine
 * on the given scope. Running jobs are recorded per event so awaitJobs can wait for them before
 * calling back. subscribe, unsubscribe, publish and dispatch are synchronized on the bus.
 */
package p.haeg.ads

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class EventBus(private val coroutineScope: CoroutineScope) {

    private val listeners = ConcurrentHashMap<AdEvent, MutableList<(Any?) -> Unit>>()
    private val jobs = ConcurrentHashMap<AdEvent, MutableList<Job>>()

    @Synchronized
    fun <T> subscribe(event: AdEvent, callback: (T) -> Unit) {
        // The unchecked cast means data of the wrong type fails only when the listener runs.
        // Duplicates are kept, so one callback added twice runs twice.
        listeners.getOrPut(event) { mutableListOf() }.add(callback as (Any?) -> Unit)
    }

    @Synchronized
    fun <T> unsubscribe(event: AdEvent, callback: ((T) -> Unit)?) {
        // Removes one equal occurrence.
        listeners[event]?.remove(callback)
    }

    fun unsubscribe(data: EventSubscription<*>?) {
        data?.run {
            unsubscribe(event, callback)
            clear()
        }
    }

    fun unsubscribe(data: List<EventSubscription<*>>) {
        data.forEach { subscription ->
            unsubscribe(subscription.event, subscription.callback)
            subscription.clear()
        }
    }

    fun subscribe(data: EventSubscription<*>?) {
        data?.callback?.let {
            subscribe(data.event, it)
        }
    }

    @Synchronized
    fun publish(event: AdEvent, data: Any?) {
        dispatch(event, data) {}
    }

    @Synchronized
    fun dispatch(event: AdEvent, data: Any?, callback: () -> Unit) {
        // The copy-on-write list lets completion handlers remove jobs while awaitJobs reads the
        // list.
        val eventJobs = jobs.getOrPut(event) { CopyOnWriteArrayList() }
        listeners[event]?.forEach { listener ->
            coroutineScope.launch {
                ensureActive()
                listener.invoke(data)
            }.apply {
                invokeOnCompletion {
                    // Runs once per listener job, including after cancellation; with no listeners
                    // it never runs.
                    callback()
                    eventJobs.remove(this)
                }
                eventJobs.add(this)
            }
        }
    }

    fun awaitJobs(events: Array<AdEvent>, callback: () -> Unit) {
        if (events.isEmpty()) {
            return callback()
        }
        // A snapshot taken now: jobs launched after this call are not awaited.
        val collectedJobs = events.flatMap { event -> jobs[event].orEmpty() }
        if (collectedJobs.isEmpty()) {
            return callback()
        }
        coroutineScope.launch {
            ensureActive()
            collectedJobs.joinAll()
        }.invokeOnCompletion {
            // Also runs if the waiting coroutine is cancelled.
            callback()
        }
    }

    /**
     * Only listeners are dropped; recorded jobs stay until they complete.
     */
    fun clear() {
        listeners.clear()
    }

    fun subscribeAll(data: List<EventSubscription<*>>) {
        data.forEach { subscription ->
            subscription.callback?.let {
                subscribe(subscription.event, it)
            }
        }
    }
}
