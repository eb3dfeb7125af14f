/*
 * Bundles what one extractor run needs: a coroutine scope, a dispatcher for extraction and one for
 * callbacks, the target object held weakly, and lookup details such as reflectionId, md,
 * adNetworkClass and functionName.
 */
package p.haeg.ads

import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class ExtractorParams(
    val coroutineScope: CoroutineScope,
    val extractorDispatcher: CoroutineDispatcher,
    val callbackDispatcher: CoroutineDispatcher,
    val reflectionId: AdObjectType,
    val from: WeakReference<Any?>,
    val md: Int,
    val jsWrapperFlow: WebViewCallback,
    val adNetworkClass: Class<*>,
    val functionName: String,
) {
    /**
     * This constructor is for callers that pass a strong reference. It wraps the object in a
     * WeakReference and uses Dispatchers.Default for both dispatchers.
     */
    constructor(
        coroutineScope: CoroutineScope,
        reflectionId: AdObjectType,
        from: Any,
        md: Int,
        jsWrapperFlow: WebViewCallback,
        adNetworkClass: Class<*>,
        functionName: String,
    ) : this(
        coroutineScope,
        Dispatchers.Default,
        Dispatchers.Default,
        reflectionId,
        WeakReference(from),
        md,
        jsWrapperFlow,
        adNetworkClass,
        functionName
    )
}
