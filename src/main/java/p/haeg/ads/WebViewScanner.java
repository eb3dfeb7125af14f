package p.haeg.ads;

import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONArray;

/**
 * Script operations on a WebView. Views are passed as weak references so the scanner never keeps
 * one alive.
 */
public interface WebViewScanner {
    boolean injectJsonScripts(WeakReference<WebView> webView, JSONArray scripts);

    boolean injectScripts(WeakReference<WebView> webView, Set<String> scripts);

    void attachWebViewWithScript(WeakReference<WebView> webView, String s);

    void evaluateScript(WeakReference<WebView> webView, String s);

    void reset();

    void start();

    void stop();

    void clear();

    void release();

}
