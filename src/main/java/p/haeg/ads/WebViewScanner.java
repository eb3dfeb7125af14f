package p.haeg.ads;

import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONArray;

/**
 * Hears the scan of an ad's WebView: the URLs and JSON URL lists to check, the script being ready,
 * and the scan's start, stop, release and end. Views are passed as weak references so the scanner
 * never keeps one alive.
 */
public interface WebViewScanner {
    boolean shouldBlockJson(WeakReference<WebView> webView, JSONArray scripts);

    boolean shouldBlockUrls(WeakReference<WebView> webView, Set<String> scripts);

    void onScriptReady(WeakReference<WebView> webView, String s);

    void onUrlDetected(WeakReference<WebView> webView, String s);

    void onReportedUrlsChanged();

    void onScanStarted();

    void onScanStopped();

    void onDestroyRequested();

    void onScanReleased();

}
