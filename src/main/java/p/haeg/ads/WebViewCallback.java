/*
 * Connects one ad's web-view scanning parts: a WebViewUrlBlocker that checks URLs, an
 * AdViewController that runs the scan, a WebViewBridge set later by attach, and an owner told of
 * block results. Scan events arrive through adEventListener and go to the bridge or the blocker.
 * Blocker results arrive through webViewListener and go to the bridge for script injection or to
 * the owner. Until attach sets webController, events meant for the bridge are dropped. destroy
 * clears the bridge, view controller, blocker, ad reference and owner, and owner callbacks are
 * ignored after that.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class WebViewCallback {

    @NonNull
    public final WeakReference<Object> adRef;
    @NonNull
    public final WebViewUrlBlocker blockChecker;
    @Nullable
    public WebViewAdBlockCallback adOwner;
    @Nullable
    public WebViewBridge webController;
    @Nullable
    public final AdViewController viewController;

    public WebViewCallback(@NonNull WebViewAdBlockCallback adOwner,
                           @NonNull AdFormat format,
                           @NonNull Object adRef,
                           @Nullable GsonUtil gsonUtil,
                           boolean vendorControlled) {
        this.adOwner = adOwner;
        this.adRef = new WeakReference<>(adRef);
        // Field initializers run before the constructor body, so webViewListener and
        // adEventListener already exist when they are passed here.
        this.blockChecker = new WebViewUrlBlocker(gsonUtil, webViewListener);
        viewController = new AdViewController(adEventListener, format, vendorControlled);
    }

    public final WebViewScanner adEventListener = new WebViewScanner() {
        @Override
        public void onScanStopped() {
            // Stopping the scan stops the bridge and then releases the blocker. Without a bridge,
            // neither happens.
            if (webController == null)
                return;
            webController.stop();
            blockChecker.releaseAll();
        }

        @Override
        public void onScanStarted() {
            if (webController == null) {
                return;
            }
            webController.start();
        }

        @Override
        public boolean shouldBlockUrls(WeakReference<WebView> webViewRef, Set<String> tree) {
            return blockChecker.processUrls(webViewRef, tree);
        }

        @Override
        public boolean shouldBlockJson(WeakReference<WebView> ref, JSONArray jsonArray) {
            return blockChecker.processUrlArray(ref, jsonArray);
        }

        @Override
        public void onUrlDetected(WeakReference<WebView> ref, String url) {
            blockChecker.processUrlsJson(ref, url);
        }

        @Override
        public void onDestroyRequested() {
            // A destroy request from the scanner tears down everything, owner included.
            destroy();
        }

        @Override
        public void onScanReleased() {
            if (webController == null) {
                return;
            }
            webController.release();
        }

        @Override
        public void onReportedUrlsChanged() {
            if (webController == null) {
                return;
            }
            // Gives the bridge the blocker's current reportedUrls set whenever it changes.
            webController.setCallback(blockChecker.reportedUrls);
        }

        @Override
        public void onScriptReady(@NonNull WeakReference<WebView> webView, @Nullable String data) {
            if (webController == null)
                return;
            webController.attachWebViewWithScript(webView, data);
        }
    };

    public final AdBlockCallback webViewListener = new AdBlockCallback() {
        @Override
        public void onWebViewReady(@NonNull WeakReference<WebView> webViewRef) {
            if (webController == null)
                return;
            webController.attachWebView(webViewRef);
        }

        @Override
        public void onJsMessage(@Nullable String script) {
            if (webController == null)
                return;
            webController.setScript(script);
        }

        @Override
        public void onAdBlocked(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<AdBlockReason> reason) {
            // Results reported after destroy has nulled the owner are dropped.
            if (adOwner == null)
                return;
            adOwner.onAdBlockResult(webViewRef, reason);
        }

        @Override
        public void onAdBlockReported(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<AdBlockReason> approvedReasons, @NonNull Set<AdBlockReason> blocked) {
            if (adOwner == null)
                return;
            adOwner.onAdBlockResultDetailed(webViewRef, approvedReasons, blocked);
        }


        @Override
        public void onFilterResult(WeakReference<WebView> webViewRef, List<BlockReason> reason, boolean selectAll, boolean onlySdk) {
            if (webController == null)
                return;
            webController.injectScriptsWithOptions(webViewRef, reason, selectAll, onlySdk, null);
        }

        @Override
        public void onFilterResultWithLog(WeakReference<WebView> webViewRef, List<BlockReason> reason, SafeTask task) {
            if (webController == null)
                return;
            // The bridge gets the latest reportedUrls before the scripts are injected.
            webController.setCallback(blockChecker.reportedUrls);
            webController.injectScripts(webViewRef, reason, task);
        }

    };

    public final StopListener stopListener = new StopListener() {
        @Override
        public void onStop() {
            // attach registers this listener on the bridge, so the bridge can stop the view
            // controller.
            if (viewController == null) return;
            viewController.stop();
        }
    };


    public void stopAdView() {
        if (viewController == null) return;
        viewController.stop();
    }

    public void destroy() {
        if (webController != null) {
            // The bridge receives reportedUrls one last time before it is cleared and dropped.
            webController.setCallback(blockChecker.reportedUrls);
            webController.clear();
            webController = null;
        }
        if (viewController != null) {
            viewController.destroy();
        }
        blockChecker.reset();
        // After this, adRef.get() returns null.
        adRef.clear();
        adOwner = null;
    }

    public void attach(AdNetworkHandler adNetworkHandler, WebViewBridge webController) {
        this.webController = webController;
        webController.setListener(stopListener);
        // viewController is final and assigned in the constructor, so it is never null here.
        viewController.attach(adNetworkHandler);
    }

    public AdResult getBlockResult() {
        return blockChecker.getAdResult();
    }

    public WebView getWebView() {
        return viewController.getWebView();
    }

    public void resume() {
        blockChecker.releaseAll();
    }

    public void startView() {
        if (viewController == null) return;
        viewController.start();
    }

    public boolean isBlocked(Set<String> urls) {
        if (viewController == null) return false;
        return viewController.isBlocked(urls);
    }

    public boolean isUrlBlocked(WeakReference<WebView> webViewRef, Set<String> tree) {
        // adEventListener is final and set at construction, so this check never returns false.
        if (adEventListener == null) return false;
        return adEventListener.shouldBlockUrls(webViewRef, tree);
    }


    public void setWebView(WebView webView) {
        if (viewController == null) return;
        viewController.setWebView(webView);
        // The owner is told that a check is starting only after the web view is set, and not at
        // all after destroy.
        if (adOwner != null)
            adOwner.onAdBlockCheckStart();
    }

    public void updateDelay(long l) {
        if (webController == null) return;
        // The delay is forwarded as given, and nothing happens before attach.
        webController.setDelay(l);
    }
}
