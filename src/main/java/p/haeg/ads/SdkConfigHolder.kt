/*
 * Holds the process-wide config stores and starts SDK configuration. start reads the cached SDK
 * config on the service dispatcher. Once that read finishes, it hands both config stores and the
 * wrapper script loader to startSync. The stores are built when the object is first accessed.
 */
package p.haeg.ads

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

internal object SdkConfigHolder {

    /**
     * Initialize config holders
     */
    val blockListManager = ConfigJsonAccessor(BlocklistCache())
    val blockListConfig = blockListManager.baseJsonConfig as BlocklistCache


    val sdkConfigManager = ConfigJsonAccessor(SdkConfigStore())
    val sdkConfig = sdkConfigManager.baseJsonConfig as SdkConfigStore

    val dataService = WrapperScriptLoader()
    /**
     * Load the cached SDK config, then start sync
     */
    fun start(
        serviceCoroutineDispatcher: CoroutineDispatcher,
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: ResultCallback
    ) {
        ScopeHolder.scope.launch(serviceCoroutineDispatcher) {
            sdkConfig.readConfig()
        }.invokeOnCompletion {
            startSync(
                serviceCoroutineDispatcher,
                callbackCoroutineDispatcher,
                ahCallback,
                blockListConfig,
                sdkConfig,
                dataService,
            )
        }
    }
}
