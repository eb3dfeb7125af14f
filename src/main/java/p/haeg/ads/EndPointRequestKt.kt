/*
 * Sends an endpoint request synchronously after swapping its response callback for a wrapper that
 * forwards each result to the given callback, or to the endpoint's previous callback when none is
 * given.
 */
package p.haeg.ads

@Throws(Exception::class)
fun <T : Any> requestWithCallback(endPoint: BaseConfigLoader<T>, callback: ConfigCallback<T>? = null) {
    // Without an explicit callback, the endpoint's own callback is used.
    val cb = callback ?: endPoint.responseCallback
    endPoint.responseCallback = ConfigCallback { result, response, data ->
        invokeCallback(cb, result, response, data)
    }
    RequestManager.getInstance().sendSync(endPoint)
}

fun <T : Any> invokeCallback(cb: ConfigCallback<T>?, r: HandlerResult, response: String?, data: T?) {
    cb?.onResult(r, response, data)
}
