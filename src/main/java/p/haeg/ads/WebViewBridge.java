/*
 * Declares a component that attaches to a weakly held WebView and injects scripts for block
 * reasons, running a completion task afterwards. It has setters for a listener, a script, a
 * thread-safe string set and a delay, and start, stop, clear and release calls for its life cycle.
 */
package p.haeg.ads;

import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.List;

public interface WebViewBridge {
    void attachWebView(WeakReference<WebView> webViewWeakReference);

    void attachWebViewWithScript(WeakReference<WebView> webView, String script);

    void injectScripts(WeakReference<WebView> webViewRef, List<BlockReason> scripts, SafeTask onInjectCallback);

    void injectScriptsWithOptions(WeakReference<WebView> webViewRef, List<BlockReason> scripts, boolean useScript, boolean clear, SafeTask onInjectCallback);

    void setListener(StopListener listener);

    void setScript(String script);

    void setCallback(ThreadSafeSet<String> callback);

    void setDelay(long delay);

    void start();

    void stop();

    void clear();


    void release();

}
