/*
 * Tracks a native ad from one mediation SDK and sends its data to the server. onNativeAdLoaded is
 * the entry point. It fills the shared request context from the format provider, sends a config
 * request, and sends a native report when sampling allows. Each request is queued when
 * canSendQueued is true and sent at once otherwise. Reports pass through the data enricher when
 * one is set. sampleEnabled, recomputed on construction and on reloadConfig, gates both requests,
 * and adObject has to be set for all of this, since release nulls it.
 */
package p.haeg.ads;

import android.os.Build;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdAdapter<T> extends StatusReporter {
    public AdFormatProvider adObject;
    public boolean sampleEnabled;

    public NativeAdAdapter(RequestContext adInfo, AdFormatProvider nativeAdObject, DataEnricher dataEnricher, AdFormat adType, EventBus paramsConfig, boolean isOriginal, boolean sdkBound) {
        super(adType, paramsConfig, isOriginal, sdkBound, true);
        this.adRequest = adInfo;
        this.adObject = nativeAdObject;
        // updateSampling reads adObject, so adObject has to be assigned before this call.
        updateSampling();
        this.adProcessor = dataEnricher;
        this.consumedRecord = new AtomicBoolean(true);
    }

    @Override
    public void start() {
        adRequest.refresh();
    }

    public final void injectWebViewClient(WeakReference<WebView> webViewWeakReference) {
        WebView webView = webViewWeakReference.get();
        // Needs API 26 because WebView.getWebViewClient exists only from that level. The banner is
        // hidden, the existing client is wrapped, and a blank page is loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && webViewWeakReference.get() != null) {
            hideBanner();
            webView.setWebViewClient(new WebViewClientWrapper(webView.getWebViewClient()) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // A blank page means the check is done and the banner can be shown again
                    if (!"about:blank".equals(url)) {
                        if (delegate != null) {
                            delegate.onPageFinished(view, url);
                        }
                        // Each non-blank page finish is forwarded and followed by another blank
                        // load, so the banner shows again only when a blank page finishes.
                        loadBlankPage(webViewWeakReference, null);
                    } else {
                        showBanner();
                    }
                }
            });
            loadBlankPage(webViewWeakReference, null);
        }
    }

    public final double getNativeSamplePercent() {
        // Read from config on every call, so a reloaded value applies at once.
        return SdkConfigHolder.INSTANCE.getBlockListManager().getDoubleConfig("nativeSamplePercent");
    }

    public void updateSampling() {
        // False makes sendConfigRequest report an unsupported SDK and makes report send nothing.
        sampleEnabled = AdNetworkManager.getInstance().isAdapterVersionSupported(adObject.getAdSdk());
    }

    public final void reportUnsupportedSdk() {
        // Only a sampled share of unsupported-SDK cases is reported.
        if (!CommonUtils.chance(getNativeSamplePercent())) {
            return;
        }

        String details = null;
        AdNetworkHandler adView = adObject;
        if (adView != null) {
            AdSdk adNetwork = adView.getAdSdk();
            details = "The AdNetwork: '" + adNetwork.getDisplayName() + "' with Version: " + AdNetworkManager.getInstance().getSdkVersion(adNetwork);
        }

        AdRequestHelper.showAdWithNameAndRequest(ErrorType.UNSUPPORTED_SDK, "unsupported_sdk", details, adRequest);
    }

    @Override
    public void init(String reportMethod, AdNetworkHandler adApiInfo, AdType adType, DataEnricher dataEnricher) {
        setAdView(adApiInfo);
        adRequest.setAdSdk(adApiInfo.getAdSdk());

        this.adType = adType;
        this.adProcessor = dataEnricher;
        // Subscribes onUserConsumed to ON_USER_CONSUMED on the global event bus.
        this.userConsumedListener = new EventSubscription<>(AdEvent.ON_USER_CONSUMED, this::onUserConsumed);
        SdkConfigHolder2.INSTANCE.getEventBus().subscribe(userConsumedListener);
    }

    public final void fillRequestParams(T nativeAd) {
        adRequest.setCreativeId(adObject.getCreativeId(nativeAd));
        adRequest.setAdditionalInfo(adObject.getAdContent());
        adRequest.setAdFormat(adObject.getAdFormat());
        adRequest.setFormat(adFormat);
        adRequest.setNetwork(adObject.getMediationSdk());
        adRequest.setPlacementId(adObject.getPlacementId());
        adRequest.setAdSdk(adObject.getAdSdk());
        // Metadata is reset so that a value from a previous ad is not sent with this one.
        adRequest.setMetadata(null);
    }

    public final void sendConfigRequest(T nativeAd) throws JSONException {
        // ON_PARAMS_READY is published before the sampling check, so subscribers get it even for
        // unsupported SDKs.
        if (paramsProvider != null) {
            paramsProvider.publish(AdEvent.ON_PARAMS_READY, adRequest);
        }
        if (!sampleEnabled) {
            reportUnsupportedSdk();
            return;
        }
        // The result callback is empty; ConfigRequest2 only logs the response.
        AdRequestHandler callback = new ConfigRequest2(adRequest, ApiResponse.class, (result, operation, generic) -> {

        });
        if (canSendQueued()) {
            pendingCallbacks.add(callback);
        } else {
            RequestManager.getInstance().sendAsync(callback);
        }
    }

    @Override
    public void reloadConfig() {
        super.reloadConfig();
        updateSampling();
    }

    @Override
    public void attachWebView(WeakReference<WebView> webViewRef) {
        if (webViewRef != null && webViewRef.get() != null) {
            // The injection is posted to the WebView, so it runs on the UI thread after a hop
            // through a background thread.
            CommonUtils.runOnBackground(() -> webViewRef.get().post(() -> injectWebViewClient(webViewRef)));
        }
    }

    @Override
    public void attachWebViewWithScript(WeakReference<WebView> webViewRef, String script) {
    }

    public final void sendNativeReport(T nativeAd, JSONObject extra) throws JSONException {
        // This sampling draw is separate from the one in reportUnsupportedSdk, and a null extra
        // sends nothing.
        if (!CommonUtils.chance(getNativeSamplePercent())) {
            Logger.ignoreFlaggedSevere("Does not sending native report because of low sample rate!", true);
            return;
        }
        if (extra == null) {
            return;
        }
        report(nativeAd, extra, null, false, true);
    }

    @Override
    public void release() {
        super.release();
        // After release, anything that reads adObject throws until a new one is set.
        this.adObject = null;
    }

    @Override
    public void stop() {

    }

    public void onNativeAdLoaded(T nativeAdView, JSONObject extra) {
        try {
            // A JSONException from any step skips the steps after it without logging.
            loadInProgress.set(true);
            SdkConfigHolder2.INSTANCE.startInitialization();
            fillRequestParams(nativeAdView);
            sendConfigRequest(nativeAdView);
            sendNativeReport(nativeAdView, extra);
            if (consumeOnLoad.get()) {
                adRequest.setExtraData(extra);
            }
        } catch (JSONException ignored) {
        }
    }

    public final void enrichAndSend(boolean isOriginal, boolean sdkBound, RequestContext context) {
        // Enrichment finishes in a callback. The enriched extra data is copied onto context, but
        // the report is sent with updatedContext, and exceptions are only logged.
        adProcessor.enrich(context, updatedContext -> {
            try {
                context.setExtraData(updatedContext.getExtraData());
                sendReport(isOriginal, sdkBound, updatedContext);
            } catch (Exception e) {
                Logger.ignoreException(e);
            }
        });
    }

    public void report(T nativeAd, JSONObject extra, BlockReason markingData, boolean isOriginal, boolean sdkBound) throws JSONException {
        if (!sampleEnabled) {
            return;
        }
        adRequest.setExtraData(extra);
        // Each report gets its own context built from adRequest and its request id, and the block
        // reason is set only on that context.
        RequestContext context = new RequestContext(adRequest, adRequest.getRequestId());
        if (markingData != null) {
            context.setBlockReason(markingData);
        }
        if (adProcessor != null) {
            enrichAndSend(isOriginal, sdkBound, context);
        } else {
            sendReport(isOriginal, sdkBound, context);
        }
    }

    private void sendReport(boolean isOriginal, boolean sdkBound, RequestContext context) throws JSONException {
        ReportRequest2 callback = new ReportRequest2(
                isOriginal, sdkBound, false, context, ApiResponse.class, (result, operation, generic) -> {
        });
        // The same queue-or-send choice as in sendConfigRequest.
        if (canSendQueued()) {
            pendingCallbacks.add(callback);
        } else {
            RequestManager.getInstance().sendAsync(callback);
        }
    }

}
