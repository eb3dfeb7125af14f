package p.haeg.ads;

import android.net.Uri;

/**
 * Hears the URLs a wrapped WebViewClient sees, and the end of its WebView's render process.
 */
public interface UrlListener {
    void onUrl(String url);

    /**
     * Both overloads exist because WebViewClient callbacks hand over a URL either as a String or
     * as a Uri.
     */
    void onUrl(Uri url);

    /**
     * The callable asks the original client and then detaches the clients from the dead WebView.
     */
    void onRenderProcessGone(SafeCallable<Boolean> rendererGone);

    void onDestroyed();
}
