/*
 * Receives notice when a WebView ad-block check starts and its result reasons, either as one set
 * or two.
 */
package p.haeg.ads;

import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;
import java.util.Set;

public interface WebViewAdBlockCallback {
    void onAdBlockCheckStart();

    void onAdBlockResult(WeakReference<WebView> weakReference, Set<AdBlockReason> set);

    void onAdBlockResultDetailed(WeakReference<WebView> weakReference, Set<AdBlockReason> set, Set<AdBlockReason> set2);
}
