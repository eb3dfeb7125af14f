/*
 * Declares the callbacks for WebView ad filtering: JS messages, WebView readiness, filter results
 * with either a logging task or thread and block flags, and the final blocked and reported reason
 * sets. Views arrive as weak references, so receivers do not keep them alive.
 */
package p.haeg.ads;

import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

public interface AdBlockCallback {

    void onJsMessage(String message);

    void onWebViewReady(WeakReference<WebView> webView);

    void onFilterResultWithLog(WeakReference<WebView> adView, List<BlockReason> blockReasons, SafeTask logreason);

    void onFilterResult(WeakReference<WebView> adView, List<BlockReason> blockReasons, boolean isInMainThread, boolean blockAd);

    void onAdBlocked(WeakReference<WebView> adView, Set<AdBlockReason> reasons);

    void onAdBlockReported(WeakReference<WebView> adView, Set<AdBlockReason> forBlock, Set<AdBlockReason> forReport);

}
