package p.haeg.ads

/**
 * With no request params given, it defaults to RequestParams with isAh = false.
 */
abstract class BaseConfigLoader<T>(
    requestParams: RequestParams? = null,
    clazz: Class<T>? = null,
    callback: ConfigCallback<T>? = null
) : AdRequestHandler<T>(
    requestParams ?: RequestParams(isAh = false),
    clazz,
    callback
) {

    // Setting this also replaces the callback held by the base handler
    var responseCallback: ConfigCallback<T>? =
        mListener
        ?: ConfigCallback<T> { _, _, _ -> }
        set(value) {
            field = value
            mListener = value
        }

    /**
     * This can be null before responseCallback is first assigned, even though responseCallback
     * itself starts as a no-op.
     */
    val baseCallback: ConfigCallback<T>?
        get() = mListener

    /**
     * Each access builds a new listener. It reads baseCallback when an event fires, not when it
     * was created.
     */
    val listener: AdEventListener2<T>
        get() = object : AdEventListener2<T>() {
            override fun reportResult(rawResponse: String, url: String, response: T) {
                ignoreFlagged("On Success For Url: $url response:$response", true)
                baseCallback?.onAdEvent(
                    HandlerResult.SUCCESS,
                    rawResponse,
                    response
                )
            }

            override fun reportError(url: String?, code: Int, message: String?) {
                ignoreFlagged(
                    "onFailure For Url: $url\tcode:$code,\n message: $message",
                    true
                )
                // Every error maps to FAILURE_AND_STOP with no raw response or payload. The URL,
                // code and message are only logged.
                baseCallback?.onAdEvent(
                    HandlerResult.FAILURE_AND_STOP,
                    null,
                    null
                )
            }
        }
}
