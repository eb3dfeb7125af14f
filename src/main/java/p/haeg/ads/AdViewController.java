package p.haeg.ads;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches the WebView of one ad. Its client is wrapped so every URL the page loads goes to the
 * scanner's block check, and the SDK's wrapper script is injected into it. Without vendor control
 * the scan starts as soon as the WebView is set; a vendor-controlled ad starts it with start().
 * After stop() URLs are no longer checked.
 */
public class AdViewController {

    public final WebViewScanner listener;
    public final AdFormat adFormat;
    public final boolean vendorControlled;
    /**
     * Starts empty, so get() is null before setWebView.
     */
    public WeakReference<WebView> webViewRef = new WeakReference<>(null);
    public AdNetworkHandler adNetworkHandler;
    public WebViewClientWrapper clientWrapper;
    public final AtomicBoolean stopped = new AtomicBoolean(false);

    public final UrlListener urlListener = new UrlListener() {
        @Override
        public void onUrl(String url) {
            // After stop() or destroy(), and for a null or empty URL, nothing is checked.
            if (stopped.get() || TextUtils.isEmpty(url)) return;
            listener.shouldBlockUrls(webViewRef, Collections.singleton(url));
            // The checked URL joins the reported set, which the reports carry; held reports go out.
            listener.onReportedUrlsChanged();
        }

        @Override
        public void onUrl(Uri url) {
            // A null Uri is ignored.
            if (url != null) onUrl(url.toString());
        }

        @Override
        public void onRenderProcessGone(SafeCallable<Boolean> rendererGone) {
            // A failing renderer callback is logged, not thrown back into the WebView client.
            try {
                rendererGone.call();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onDestroyed() {
            listener.onDestroyRequested();
        }
    };

    public AdViewController(WebViewScanner listener, AdFormat adFormat, boolean vendorControlled) {
        this.listener = listener;
        this.adFormat = adFormat;
        this.vendorControlled = vendorControlled;
    }

    public void attach(AdNetworkHandler adNetworkHandler) {
        this.adNetworkHandler = adNetworkHandler;
    }

    /**
     * The WebView set here, or else the first one inside the handler's container.
     */
    public WebView getWebView() {
        WebView webView = webViewRef.get();
        // Without a set WebView, the first one in the handler's container is used. The found view
        // is not stored.
        if (webView == null && adNetworkHandler != null) {
            webView = WebViewUtils.findWebViewIn(adNetworkHandler.getContainerView());
        }
        return webView;
    }

    public void setWebView(WebView webView) {
        if (webView == null) return;
        webViewRef = new WeakReference<>(webView);
        // A new WebView restarts checking, even after stop().
        stopped.set(false);
        CommonUtils.runOnBackground(() -> {
            // The view is read again from the reference, so one collected in the meantime is
            // skipped.
            WebView view = webViewRef.get();
            if (view == null) return;
            // The client wrapping relies on WebView.getWebViewClient, which exists only from API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (clientWrapper == null || view.getWebViewClient() != clientWrapper)) {
                // Wrapping only when the installed client is not this wrapper keeps a second
                // setWebView from wrapping the wrapper.
                clientWrapper = new WebViewClientWrapper(view.getWebViewClient(), urlListener);
                view.setWebViewClient(clientWrapper);
            }
            String script = SdkConfigHolder.INSTANCE.getDataService().getWrapperScript();
            if (!TextUtils.isEmpty(script)) {
                view.evaluateJavascript(script, null);
            }
            String url = view.getUrl();
            if (!vendorControlled) {
                listener.onScanStarted();
            }
            listener.onScriptReady(webViewRef, url);
            // The URL the page already shows goes through the same check. A null one is dropped
            // there, as TextUtils.isEmpty treats it as empty.
            urlListener.onUrl(url);
        });
    }

    public void start() {
        stopped.set(false);
        listener.onScanStarted();
    }

    public void stop() {
        stopped.set(true);
        listener.onScanStopped();
    }

    /**
     * True when the set holds a URL the block list blocks.
     */
    public boolean isBlocked(Set<String> urls) {
        // Unlike onUrl, this check runs even after stop().
        return listener.shouldBlockUrls(webViewRef, urls);
    }

    /**
     * The wrapper stays on the WebView, passing calls to the original client, but reports no more
     * URLs.
     */
    public void destroy() {
        stopped.set(true);
        if (clientWrapper != null) {
            clientWrapper.urlListener = null;
            clientWrapper = null;
        }
        webViewRef.clear();
        adNetworkHandler = null;
    }
}
