/*
 * Sends stored abnormal-ad records to a server in a background loop and removes expired ones. A
 * lazily created AbNormalAdStore is shared by the getter, the send loop and the expiry cleanup.
 * Each loop pass loads a batch and stops when it is empty. Otherwise it hands the batch to
 * requestWithCallback, and the result decides whether the batch is deleted or the coroutine is
 * cancelled.
 */
package p.haeg.ads

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object AbNormalDataManager {

    private val abNormalDataHandler: AbNormalAdStore by lazy(AbNormalAdStore::getInstance)

    fun getAbNormalHandler():AbNormalAdStore{
        return abNormalDataHandler
    }

    fun launchAbNormalSend(dispatcher: CoroutineDispatcher) {
        ScopeHolder.scope.launch(dispatcher) {
            var keepRunning = true
            // keepRunning takes the first value of each loaded pair, and a FAILURE result sets it
            // back to true, so the loop ends on an empty batch, on a false flag or when the
            // coroutine stops being active.
            while (isActive && keepRunning) {
                val pair = abNormalDataHandler.loadAds()
                val abNormalAd = pair.second
                if(abNormalAd.isEmpty()){
                    break
                }else{
                    keepRunning = pair.first
                    requestWithCallback(AbNormalAdsRequest(abNormalAd)) { result, _, _ ->
                        when (result) {
                            HandlerResult.SUCCESS -> {
                                abNormalDataHandler.deleteAds(abNormalAd)
                            }
                            HandlerResult.FAILURE_AND_STOP -> {
                                // Cancels the launched coroutine, so the next isActive check ends
                                // the loop.
                                cancel()
                            }
                            HandlerResult.FAILURE -> {
                                keepRunning = true
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    fun updateLastSendTime(date: Long) {
        abNormalDataHandler.deleteExpired(date)
    }
}
