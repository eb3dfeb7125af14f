package p.haeg.ads

import android.app.Activity
import android.view.View
import android.webkit.WebView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Finds the WebView of an ad in the background and hands it to the ad's WebView callback, which
 * starts the URL checks on it. An activity or a view is searched through its view tree; any other
 * object, or a tree without a WebView, through its fields by reflection. clear() cancels the
 * searches still running.
 */
internal class ReferenceTracker {

    private val jobs = mutableListOf<Job>()

    fun track(params: ExtractorParams) {
        val job = params.coroutineScope.launch(params.extractorDispatcher) {
            // The source is held weakly; if it is already collected the search ends quietly.
            val from = params.from.get() ?: return@launch
            val webView = when (from) {
                is WebView -> from
                is Activity -> WebViewUtils.findWebView(from)
                is View -> WebViewUtils.findWebViewIn(from)
                else -> null
            } ?: ReflectionUtils.findObject(params.reflectionId, WebView::class.java, from, params.md)
            if (webView == null) {
                Logger.log("No WebView found for " + params.adNetworkClass.simpleName + "." + params.functionName, true)
                return@launch
            }
            // The WebView is handed over on the callback dispatcher, not on the one the search ran
            // on.
            withContext(params.callbackDispatcher) {
                params.jsWrapperFlow.setWebView(webView)
            }
        }
        // Added under the lock, so clear() can cancel from another thread.
        synchronized(jobs) { jobs.add(job) }
    }

    fun clear() {
        synchronized(jobs) {
            jobs.forEach { it.cancel() }
            jobs.clear()
        }
    }
}
