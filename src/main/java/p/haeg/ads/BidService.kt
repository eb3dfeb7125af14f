/*
 * Runs a set of Schedulable services in rounds on one coroutine and reports each round's result to
 * a ResultCallback. startSync first cancels any earlier job through stopSync, then launches a new
 * job on the service dispatcher. Each round uses requestBidsAsync to start async work for the
 * running services, waits for all of it, then calls notifyServices, which cancels the services and
 * posts the result on the callback dispatcher. minimumInterval sets the pause between rounds. The
 * job lives in the top-level configCoroutinesSynchronizerJob, which startSync and stopSync share.
 */
package p.haeg.ads

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Holds the single live synchronizer job. It stays unset until the first startSync call.
 */
lateinit var configCoroutinesSynchronizerJob: Job

private fun notifyServices(
    callbackDispatcher: CoroutineDispatcher,
    ahCallback: ResultCallback,
    result: InitResult,
    vararg ahServices: Schedulable
) {
    // The services are cancelled before the callback is posted. The exception handler passes no
    // services, so in that case nothing is cancelled.
    ahServices.forEach { it.cancel() }
    ScopeHolder.scope.launch(
        callbackDispatcher
    ) {
        ahCallback.onResult(result)
    }
}
private fun createExceptionHandler(
    callbackDispatcher: CoroutineDispatcher,
    ahCallback: ResultCallback
): CoroutineExceptionHandler {
    // Any uncaught failure in the synchronizer job ends up here. It is logged and reported as
    // FAILURE_AND_STOP on the callback dispatcher.
    return CoroutineExceptionHandler { _, throwable ->
        Logger.logError("ConfigCoroutineExceptionHandler:", true)
        Logger.logException(throwable)
        notifyServices(
            callbackDispatcher,
            ahCallback,
            InitResult.FAILURE_AND_STOP,

            )
    }
}

// Shortest positive interval among the services, or 0 when none has one.
private fun minimumInterval(vararg services: Schedulable): Long {
    // Example: intervals 0, 5000 and 3000 give 3000. When every interval is 0 or less, the result
    // is 0, and the next round starts without waiting.
    return services.filter {
        it.getIntervalMs() > 0
    }.map { it.getIntervalMs() }.minOrNull() ?: 0
}



/**
 * Only services that report isRunning get a Deferred. Each async block starts at once in the given
 * scope, so all the services run concurrently.
 */
private suspend fun requestBidsAsync(coroutineScope: CoroutineScope, configServiceList: Array<out Schedulable>): List<Deferred<Unit>> {
    val list: MutableList<Deferred<Unit>> = mutableListOf()
    configServiceList.forEach { schedulable ->
        if (schedulable.isRunning()) {
            val deferred = coroutineScope.async {
                schedulable.runAsync()
            }
            // add returns a Boolean that is never null, so start is called for every service that
            // is added, right after its Deferred is created.
            list.add(deferred)?.let {
                schedulable.start()
            }
        }
    }
    return list
}


// Runs the services, reports the result, then repeats at the shortest interval until cancelled.
fun startSync(
    serviceCoroutineDispatcher: CoroutineDispatcher,
    callbackCoroutineDispatcher: CoroutineDispatcher,
    ahCallback: ResultCallback,
    vararg ahServices: Schedulable
) {
    // Cancelling the previous job first means repeated calls never leave two loops running against
    // the same global job.
    stopSync()
    configCoroutinesSynchronizerJob = ScopeHolder.scope.launch(serviceCoroutineDispatcher + createExceptionHandler(callbackCoroutineDispatcher, ahCallback)) {
        var result = InitResult.SUCCESS
        if (isActive) {
            val deferredList: List<Deferred<Unit>> = requestBidsAsync(this, ahServices)
            deferredList.awaitAll()

            while (true) {
                // The first report carries SUCCESS. Every later report carries SUCCESS_PERIODIC,
                // set below.
                notifyServices(
                    callbackCoroutineDispatcher,
                    ahCallback,
                    result,
                    *ahServices
                )
                // delay throws CancellationException if the job is cancelled while it waits, which
                // also ends the loop.
                delay(minimumInterval(*ahServices))
                result = InitResult.SUCCESS_PERIODIC
                if (isActive) {
                    val deferredLoop: List<Deferred<Unit>> = requestBidsAsync(this, ahServices)
                    deferredLoop.awaitAll()
                } else {
                    // When the job is cancelled after the pause, no new round starts.
                    break
                }
            }
        }
    }
}

fun stopSync() {
    // The isInitialized check is needed because reading an unset lateinit property throws.
    if (::configCoroutinesSynchronizerJob.isInitialized) {
        configCoroutinesSynchronizerJob.cancel()
    }
}
