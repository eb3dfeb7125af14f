package p.haeg.ads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * The SDK's shared coroutine scope, and the scopes each ad gets and cancels on its own. A failing
 * coroutine is logged by the shared exceptionHandler and does not cancel its siblings.
 */
object ScopeHolder {

    val scope: CoroutineScope = createScope()

    /**
     * Each call gets a new SupervisorJob, so cancelling one ad's scope leaves the shared scope
     * running.
     */
    fun createScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + exceptionHandler)

    fun cancelScope(scope: CoroutineScope?) {
        // A null scope is ignored.
        scope?.cancel()
    }
}
