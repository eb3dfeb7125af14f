package p.haeg.ads

/**
 * With no request params given, it defaults to a RequestContext built with false.
 */
abstract class BaseConfigLoader<T>(
    requestParams: RequestContext? = null,
    clazz: Class<T>? = null,
    callback: ConfigCallback<T>? = null
) : AdRequestHandler<T>(
    requestParams ?: RequestContext(false),
    clazz,
    callback
) {

    // Setting this also replaces the callback held by the base handler
    var responseCallback: ConfigCallback<T>? =
        listener
        ?: ConfigCallback<T> { _, _, _ -> }
        set(value) {
            field = value
            listener = value
        }

    /**
     * This can be null before responseCallback is first assigned, even though responseCallback
     * itself starts as a no-op.
     */
    val callback: ConfigCallback<T>?
        get() = listener

    /**
     * Each access builds a new listener. It reads callback when an event fires, not when it
     * was created.
     */
    val responseListener: AdEventListener2<T>
        get() = object : AdEventListener2<T>() {
            override fun reportResult(rawResponse: String, url: String, response: T) {
                Logger.ignoreFlagged("On Success For Url: $url response:$response", true)
                callback?.onResult(
                    HandlerResult.SUCCESS,
                    rawResponse,
                    response
                )
            }

            override fun reportError(url: String?, code: Int, message: String?) {
                Logger.ignoreFlagged(
                    "onFailure For Url: $url\tcode:$code,\n message: $message",
                    true
                )
                // Every error maps to FAILURE_AND_STOP with no raw response or payload. The URL,
                // code and message are only logged.
                callback?.onResult(
                    HandlerResult.FAILURE_AND_STOP,
                    null,
                    null
                )
            }
        }
}
