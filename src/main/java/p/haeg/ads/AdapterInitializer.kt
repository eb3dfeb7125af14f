package p.haeg.ads

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Prepares what the SDK needs from the app's context before its config loads.
 */
internal object AdapterInitializer {

    /**
     * The local storage opens at once, since the config loaders read it as soon as init starts;
     * the scan of the integrated network SDKs and their adapters then runs on the dispatcher.
     */
    fun initialize(context: Context, dispatcher: CoroutineDispatcher) {
        LocalStorage.getInstance(context)
        ScopeHolder.scope.launch(dispatcher) {
            // Touching the singleton builds it on the dispatcher, not on the caller's thread.
            AdNetworkManager.getInstance()
        }
    }
}
