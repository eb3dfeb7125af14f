/*
 * Collects data about an ad rendered in a WebView and sends it out as report, config and stats
 * requests. Requests are held back while the duc config flag is on and the user has not consumed
 * the ad. init creates the RequestContext that every step fills, and attachWebViewWithScript then
 * runs runPostLoad once per load: it fills request data from the AdNetworkHandler, publishes the
 * params and samples impression and timing reports. Page data (html, tag, url) is read by
 * evaluating JavaScript functions in the WebView; concurrent html and tag fetches share a flag and
 * a list of waiting callbacks. injectScripts reports block reasons and, for banners, blanks the ad
 * and shows the container again; clear drops every reference.
 */
package p.haeg.ads;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusReporter implements WebViewBridge {

    public final AdFormat adFormat;
    /**
     * When true, attachWebViewWithScript waits for the tag fetch before it runs runPostLoad; when
     * false, runPostLoad runs at once.
     */
    public final boolean deferLoad;
    /**
     * Read only on the non-deferred path, where a true value also starts the html and tag fetches
     * right after runPostLoad.
     */
    public final AtomicBoolean consumeOnLoad;
    /**
     * Gates hideBanner: when it is false, a banner container is never made invisible.
     */
    public final Boolean hideAtStart;

    public EventBus paramsProvider;
    public StopListener adListener;
    public AdNetworkHandler adView;
    public RequestContext adRequest;
    public DataEnricher adProcessor;

    /**
     * Set once setCallback has run. After that, queueReport sends reports directly, and
     * onUserConsumed flushes the queue.
     */
    public AtomicBoolean consumedRecord;
    /**
     * Makes attachWebViewWithScript act only once, until clear resets this flag.
     */
    public final AtomicBoolean loadInProgress = new AtomicBoolean(false);
    public final AtomicBoolean renderFlag = new AtomicBoolean(false);
    public final AtomicBoolean loadRequested = new AtomicBoolean(false);
    /**
     * Makes closeAd do its work only once, until release resets this flag.
     */
    public final AtomicBoolean closeHandled = new AtomicBoolean(false);

    /**
     * True while a getHtml or getTag evaluation is running. Later callers add their callback to
     * the matching list instead of starting another evaluation.
     */
    public final AtomicBoolean htmlRequested = new AtomicBoolean(false);
    public final AtomicBoolean tagRequested = new AtomicBoolean(false);

    public ThreadSafeList<SafeTask> tagCallbacks = new ThreadSafeList<>();
    public ThreadSafeList<SafeTask> htmlCallbacks = new ThreadSafeList<>();

    public AdType adType;
    /**
     * Report and config requests held back by the duc gate or by queueReport; flushQueue sends
     * them.
     */
    public ThreadSafeList<AdRequestHandler> pendingCallbacks = new ThreadSafeList<>();
    /**
     * Read from the "duc" boolean config at construction and again on reloadConfig.
     */
    public AtomicBoolean ducEnabled;
    public AtomicBoolean userConsumed = new AtomicBoolean(false);
    public EventSubscription<Object> userConsumedListener;
    public final long timeoutMs = 150;

    public StatusReporter(AdFormat adFormat, EventBus paramsProvider, boolean deferLoad, boolean consumeOnLoad, boolean hideAtStart) {
        this.adFormat = adFormat;
        this.paramsProvider = paramsProvider;
        this.deferLoad = deferLoad;
        this.consumeOnLoad = new AtomicBoolean(consumeOnLoad);
        this.consumedRecord = new AtomicBoolean(false);
        this.hideAtStart = hideAtStart;
        readDucFlag();
    }

    /**
     * Copies placement, size config, ad type, format, both SDKs and the ad unit override from
     * adView into adRequest. It relies on adView being set whenever adRequest is, since init sets
     * both and clear nulls both. The creative id is read only while the WebView is alive, because
     * the WebView is passed to getCreativeId.
     */
    public final void fillRequestData(WeakReference<WebView> webView) {
        if (adRequest == null) {
            return;
        }

        if (webView != null && webView.get() != null) {
            String key = adView.getCreativeId(webView.get());
            adRequest.setNetworkKey(key);
        }

        adRequest.setPlacement(adView.getPlacementId());
        adRequest.setConfig(adView.getAdSizeConfig());
        adRequest.setAdType(adType);
        adRequest.setAdFormat(adFormat);
        adRequest.setAdFormatInfo(adFormat);
        adRequest.setNetwork(adView.getMediationSdk());
        adRequest.setAdId(adView.getAdUnitIdOverride());
        adRequest.setSdk(adView.getAdSdk());
    }

    public final void fetchHtml(WeakReference<WebView> webView, SafeTask callback) {
        // When nothing can be fetched, or html is already stored, the callback still runs, right
        // away.
        if (adRequest == null || !TextUtils.isEmpty(adRequest.getHtml()) || webView == null || webView.get() == null || adView == null) {
            TaskExecutor.getInstance().execute(callback);
            return;
        }
        // A request is already running; its result releases the queued callbacks
        if (htmlRequested.get()) {
            htmlCallbacks.add(callback);
            return;
        } else {
            htmlRequested.set(true);
        }
        final String jsFunction = "window.getHtml();";
        CommonUtils.runOnBackground(() -> {
            webView.get().evaluateJavascript(jsFunction, new SafeValueCallback<>(html -> {
                try {
                    // getHtml returns a JSON object. Its "html" field is stored unless it reads
                    // "null", which is what optString yields for a JSON null.
                    if (!WebViewUtils.isEmptyJson(html)) {
                        String fetchedHtml = new JSONObject(html).optString("html");
                        if (adRequest != null && !fetchedHtml.equalsIgnoreCase("null")) {
                            adRequest.setHtml(fetchedHtml);
                        }
                    }
                } catch (JSONException e) {
                    Logger.ignoreException(e);
                }
                // The caller's own callback joins the queue, so every waiter runs once, including
                // those that queued during the evaluation. This also happens when parsing failed.
                // The list is then emptied and the flag cleared so the next fetch can start.
                htmlCallbacks.add(callback);
                for (int i = 0; i < htmlCallbacks.size(); i++) {
                    TaskExecutor.getInstance().execute(htmlCallbacks.get(i));
                }
                htmlCallbacks.clear();
                htmlRequested.set(false);
            }));
        });
    }

    /**
     * Publishes ON_PARAMS_READY with the live adRequest and queues a config request. The WebView
     * and adView are checked again inside the task because clear may have run before it executes.
     */
    public final void notifyParamsReady(WeakReference<WebView> webView) {
        if (webView != null && webView.get() != null && adRequest != null) {
            TaskExecutor.getInstance().execute(new SafeTask(() -> {
                if (webView != null && webView.get() != null && adView != null) {
                    try {
                        paramsProvider.publish(AdEvent.ON_PARAMS_READY, adRequest);
                        queueAdEvent(adRequest);
                    } catch (JSONException e) {
                        Logger.ignoreException(e);
                    }
                }
            }));
        }
    }

    /**
     * The order matters: adRequest is filled first, so the params event, the impression report and
     * the timing stats all see the placement, SDK and format data.
     */
    public final void runPostLoad(WeakReference<WebView> webView) {
        SdkConfigHolder2.INSTANCE.startInitialization();
        fillRequestData(webView);
        notifyParamsReady(webView);
        sendImpressionReport(webView);
        collectTiming(webView);
    }

    public final void fetchTag(WeakReference<WebView> webView, SafeTask callback) {
        // A tag that is already stored skips the whole fetch.
        if (adRequest == null || !TextUtils.isEmpty(adRequest.getTag())) {
            TaskExecutor.getInstance().execute(callback);
            return;
        }

        // Content taken from the ad object through adView comes before asking the page for its
        // tag.
        String tag = (adView != null) ? adView.getAdContent() : "";
        if (!TextUtils.isEmpty(tag)) {
            adRequest.setTag(tag);
            TaskExecutor.getInstance().execute(callback);
            return;
        }

        if (webView == null || webView.get() == null || adView == null) {
            TaskExecutor.getInstance().execute(callback);
            return;
        }
        if (tagRequested.get()) {
            tagCallbacks.add(callback);
            return;
        } else {
            tagRequested.set(true);
        }

        final String tagFunction = "window.getTag();";

        CommonUtils.runOnBackground(() -> {
            webView.get().evaluateJavascript(tagFunction, new SafeValueCallback<>(tagRaw -> {
                try {
                    if (adRequest != null && !WebViewUtils.isEmptyJson(tagRaw)) {
                        JSONObject obj = new JSONObject(tagRaw);

                        // ltag is stored whenever it does not read "null", so a missing key stores
                        // an empty string. tag is stored only when it is non-empty.
                        String extractedLtag = obj.optString("ltag");
                        if (!extractedLtag.equalsIgnoreCase("null")) {
                            adRequest.setLtag(extractedLtag);
                        }

                        String extractedTag = obj.optString("tag", "");
                        if (!TextUtils.isEmpty(extractedTag) && !extractedTag.equalsIgnoreCase("null")) {
                            adRequest.setTag(extractedTag);
                        }
                    }
                } catch (JSONException e) {
                    Logger.ignoreException(e);
                }

                // Same release pattern as in fetchHtml: every queued callback runs, then the list
                // and the flag are reset.
                tagCallbacks.add(callback);
                for (int i = 0; i < tagCallbacks.size(); i++) {
                    TaskExecutor.getInstance().execute(tagCallbacks.get(i));
                }
                tagCallbacks.clear();

                tagRequested.set(false);
            }));
        });
    }

    /**
     * Copies tag, ltag, html and url from ctx (which may be an enriched copy) into adRequest. It
     * then queues one report for a required send, or one report per block reason otherwise.
     * onComplete runs only when queuing did not throw.
     */
    public final void sendReport(WeakReference<WebView> webView, List<BlockReason> items, boolean showBanner, boolean required, RequestContext ctx, SafeTask onComplete) {
        if (webView == null || webView.get() == null || adView == null || adRequest == null) {
            TaskExecutor.getInstance().execute(onComplete);
            return;
        }
        adRequest.setTag(ctx.getTag());
        adRequest.setLtag(ctx.getLtag());
        adRequest.setHtml(ctx.getHtml());
        adRequest.setUrl(ctx.getUrl());

        try {
            if (required) {
                queueReport(showBanner, required, adRequest);
            } else {
                // Each reason gets its own copy of adRequest with a single item. For example, two
                // reasons give two reports, and an empty list queues nothing and still runs
                // onComplete.
                for (BlockReason item : items) {
                    RequestContext reportCtx = new RequestContext(adRequest);
                    reportCtx.addItem(item);
                    queueReport(showBanner, required, reportCtx);
                }
            }

            TaskExecutor.getInstance().execute(onComplete);
        } catch (JSONException e) {
            Logger.ignoreException(e);
        }
    }

    /**
     * adRequest is read in the first check, so this method needs init to have run.
     */
    public final void fetchUrl(WeakReference<WebView> webView, SafeTask callback) {
        if (webView == null || webView.get() == null ||
                !TextUtils.isEmpty(adRequest.getUrl())) {
            TaskExecutor.getInstance().execute(callback);
            return;
        }

        final String jsFunction = "window.location.href";

        CommonUtils.runOnBackground(() -> {
            webView.get().evaluateJavascript(jsFunction, new SafeValueCallback<>(result -> {
                if (adRequest == null) {
                    TaskExecutor.getInstance().execute(callback);
                    return;
                }
                // An empty JavaScript result falls back to WebView.getUrl().
                if (!TextUtils.isEmpty(result)) {
                    adRequest.setUrl(result);
                } else {
                    adRequest.setUrl(webView.get().getUrl());
                }

                TaskExecutor.getInstance().execute(callback);
            }));
        });
    }

    /**
     * Resets only the render, load and close flags; adRequest and the queued requests are kept.
     */
    @Override
    public void release() {
        renderFlag.set(false);
        loadRequested.set(false);
        closeHandled.set(false);
    }

    public void setAdView(AdNetworkHandler adView) {
        this.adView = adView;
    }

    @Override
    public void setListener(StopListener listener) {
        this.adListener = listener;
    }

    @Override
    public void attachWebViewWithScript(WeakReference<WebView> webView, String jsUrl) {
        // Later calls are ignored until clear resets loadInProgress.
        if (loadInProgress.get()) return;
        loadInProgress.set(true);

        // A URL stored here makes fetchUrl skip its JavaScript lookup later.
        if (!TextUtils.isEmpty(jsUrl)) {
            adRequest.setUrl(jsUrl);
        }

        if (deferLoad) {
            // Only the tag fetch continues to runPostLoad. The html fetch runs alongside it with
            // an empty callback.
            fetchHtml(webView, new SafeTask(() -> {
            }));
            fetchTag(webView, new SafeTask(() -> runPostLoad(webView)));
        } else {
            runPostLoad(webView);
            if (consumeOnLoad.get()) {
                fetchHtml(webView, new SafeTask(() -> {
                }));
                fetchTag(webView, new SafeTask(() -> {
                }));
            }
        }
    }

    @Override
    public void stop() {
        // Replaces adRequest with a new context built from the current one; requests created
        // earlier keep the object they were given.
        adRequest = new RequestContext(adRequest);
    }

    public final void sendImpressionReport(WeakReference<WebView> webView) {
        if (webView != null && webView.get() != null && adRequest != null) {
            // impSampleRate is passed as a probability to CommonUtils.chance. On a hit, an
            // impression report goes out with no block reasons, required set to false and
            // disableBanner set to true.
            double sendingSampleRate = SdkConfigHolder.INSTANCE.getBlockListManager().getDoubleConfig("impSampleRate");
            if (CommonUtils.chance(sendingSampleRate)) {
                injectScriptsWithOptions(webView, new ArrayList<>(), false, true, null);
            } else {
                Logger.ignoreFlaggedSevere("Does not sending report because of low sample rate!", true);
            }
        }
    }

    /**
     * statRate is used as the sampling chance. When the getTiming result parses, its cr value and
     * pt object are stored and sendAdReady sends them as stats. When parsing fails, the error is
     * dropped and no stats are sent.
     */
    public final void collectTiming(WeakReference<WebView> webView) {
        if (webView != null && webView.get() != null && adRequest != null) {
            double samplingRate = SdkConfigHolder.INSTANCE.getBlockListManager().getDoubleConfig("statRate");
            if (CommonUtils.chance(samplingRate)) {
                CommonUtils.runOnBackground(() -> {
                    webView.get().evaluateJavascript("window.getTiming();", new SafeValueCallback<>(timingData -> {
                        try {
                            if (adRequest != null && !WebViewUtils.isEmptyJson(timingData)) {
                                JSONObject root = new JSONObject(timingData);

                                // cr defaults to 0 when the page omits it.
                                double cr = root.optDouble("cr", 0);
                                adRequest.setCr(cr);

                                JSONObject ptObj = root.optJSONObject("pt");
                                adRequest.setPageTiming(ptObj);

                                sendAdReady(webView);
                            }
                        } catch (JSONException ignored) {
                        }
                    }));
                });
            }
        }
    }

    /**
     * Builds a copy of adRequest, finishes it and sends it as stats. The
     * response is ignored.
     */
    public final void sendAdReady(WeakReference<WebView> webView) {
        TaskExecutor.getInstance().execute(new SafeTask(() -> {
            if (webView != null && webView.get() != null && adView != null) {
                // finish is called on the copy, not on adRequest itself.
                RequestContext finalAdRequest = new RequestContext(adRequest);
                finalAdRequest.finish();
                StatsRequest statsRequest = new StatsRequest(finalAdRequest, ApiResponse.class, (url, response, requestHandler) -> {
                });
                RequestManager.getInstance().sendAsync(statsRequest);
            }
        }));
    }

    @Override
    public void injectScriptsWithOptions(WeakReference<WebView> webView, List<BlockReason> items, boolean required, boolean disableBanner, SafeTask onComplete) {
        if (webView == null || webView.get() == null) {
            TaskExecutor.getInstance().execute(onComplete);
            return;
        }
        // hideBanner runs before the asynchronous url and tag fetches start.
        if (required) {
            hideBanner();
        }
        // Fetches the url, then the tag, then dispatches the report. The arguments reach
        // dispatchReport by position, so required arrives there as showBanner and disableBanner
        // arrives as required. injectScripts (true, false) therefore takes the per-reason path
        // that closes the ad, and the impression report (false, true) takes the single required
        // send.
        fetchUrl(webView, new SafeTask(() -> fetchTag(webView, new SafeTask(() -> dispatchReport(webView, items, required, disableBanner, adRequest, onComplete)))));
    }

    /**
     * The required path sends at once, after enrichment when a processor is set. The other path
     * first fetches html and copies it into ctx, then sends one report per reason. When showBanner
     * is true, it also closes the ad and shows the banner. On that path onComplete is passed only
     * to closeAd, so it runs only when showBanner is true.
     */
    public final void dispatchReport(WeakReference<WebView> webView, List<BlockReason> items, boolean showBanner, boolean required, RequestContext ctx, SafeTask onComplete) {
        if (required) {
            if (adProcessor != null) {
                adProcessor.enrich(ctx, enrichedCtx ->
                        sendReport(webView, items, showBanner, required, enrichedCtx, onComplete));
            } else {
                sendReport(webView, items, showBanner, required, ctx, onComplete);
            }
        } else {
            fetchHtml(webView, new SafeTask(() -> {
                if (adRequest != null) {
                    ctx.setHtml(adRequest.getHtml());
                }

                if (adProcessor != null) {
                    adProcessor.enrich(ctx, enrichedCtx ->
                            sendReport(webView, items, showBanner, required, enrichedCtx,
                                    new SafeTask(() -> {
                                        if (showBanner) {
                                            closeAd(webView, onComplete);
                                            showBanner();
                                        }
                                    })));
                } else {
                    sendReport(webView, items, showBanner, required, ctx, new SafeTask(() -> {
                        if (showBanner) {
                            closeAd(webView, onComplete);
                            showBanner();
                        }
                    }));
                }
            }));
        }
    }

    /**
     * A repeat call only runs onComplete. The listener's onStop runs first; non-banner formats
     * then only clear the adView's ad state, while banners get a blank page if the WebView is
     * still alive. The WebView is checked again inside the background task because it may be
     * collected by then.
     */
    public final void closeAd(WeakReference<WebView> webView, SafeTask onComplete) {
        if (closeHandled.get()) {
            TaskExecutor.getInstance().execute(onComplete);
            return;
        }
        closeHandled.set(true);

        if (adListener != null) {
            adListener.onStop();
        }
        if (adFormat != AdFormat.BANNER) {
            if (adView != null) {
                adView.clearAdState();
            }

            TaskExecutor.getInstance().execute(onComplete);
            return;
        }

        if (webView == null || webView.get() == null) {
            TaskExecutor.getInstance().execute(onComplete);
            return;
        }

        CommonUtils.runOnBackground(() -> {
            if (webView == null || webView.get() == null) {
                TaskExecutor.getInstance().execute(onComplete);
                return;
            } else {
                loadBlankPage(webView, onComplete);
            }
        });
    }

    /**
     * Needs init first, because adRequest is used without a null check.
     */
    @Override
    public void start() {
        adRequest.begin();
    }

    /**
     * Setting loadRequested first makes a later attachWebView skip its closeAd.
     */
    @Override
    public void injectScripts(WeakReference<WebView> webView, List<BlockReason> items, SafeTask onComplete) {
        loadRequested.set(true);

        injectScriptsWithOptions(webView, items, true, false, onComplete);
    }

    /**
     * While the duc gate is closed, the request is queued. When the gate is open, it is sent if
     * setCallback has already run or showLoadedAdScreen is true; otherwise it waits in the queue
     * for setCallback or onUserConsumed. For example, with duc off, before any callback, a report
     * with showLoadedAdScreen false is queued.
     */
    public final void queueReport(boolean showLoadedAdScreen, boolean forceSend, RequestContext ctx) throws JSONException {
        ReportRequest2 request = new ReportRequest2(showLoadedAdScreen, forceSend, true, ctx, ApiResponse.class, (url, response, requestHandler) -> {
        });
        if (canSendQueued()) {
            pendingCallbacks.add(request);
        } else {
            boolean available = consumedRecord.get();
            if (available || showLoadedAdScreen) {
                RequestManager.getInstance().sendAsync(request);
            } else {
                pendingCallbacks.add(request);
            }
        }
    }

    /**
     * Config requests wait only on the duc gate, not on setCallback.
     */
    public final void queueAdEvent(RequestContext ctx) throws JSONException {
        ConfigRequest2 request = new ConfigRequest2(ctx, ApiResponse.class, (url, response, requestHandler) -> {
        });
        if (canSendQueued()) {
            pendingCallbacks.add(request);
        } else {
            RequestManager.getInstance().sendAsync(request);
        }
    }

    // Replaces the ad content with an empty page that stubs AFMA_updateActiveView
    public void loadBlankPage(WeakReference<WebView> webView, SafeTask onComplete) {
        String mockReplacement = "<!doctype HTML><html><head><script>function AFMA_updateActiveView() { return null; }</script></head><body></body></html>";
        webView.get().loadDataWithBaseURL("about:blank", mockReplacement, "text/html", "UTF-8", null);
        TaskExecutor.getInstance().execute(onComplete);
    }

    /**
     * Unless injectScripts has started a load, closes the ad without a completion task.
     */
    @Override
    public void attachWebView(WeakReference<WebView> webViewRef) {
        if (loadRequested.get()) {
            return;
        }
        closeAd(webViewRef, null);
    }

    public void readDucFlag() {
        this.ducEnabled = new AtomicBoolean(SdkConfigHolder.INSTANCE.getBlockListManager().getBooleanConfig("duc"));
    }

    public void reloadConfig() {
        readDucFlag();
    }

    /**
     * With a processor, only the enriched network key is copied back into adRequest before the
     * delay report is built from it, and failures there are logged. Without a processor, the
     * report is sent from adRequest as it is.
     */
    @Override
    public void setDelay(long timeMs) {
        if (adProcessor != null) {
            adProcessor.enrich(adRequest, enrichedCtx -> {
                try {
                    adRequest.setNetworkKey(enrichedCtx.getNetworkKey());
                    ReportRequest delayRequest = new ReportRequest(timeMs, adRequest);
                    RequestManager.getInstance().sendAsync(delayRequest);
                } catch (Exception e) {
                    Logger.ignoreException(e);
                }
            });
        } else {
            ReportRequest delayRequest = new ReportRequest(timeMs, adRequest);
            RequestManager.getInstance().sendAsync(delayRequest);
        }
    }

    /**
     * Stores the script on the current context and sends a report built from it; nothing is sent
     * before init.
     */
    @Override
    public void setScript(String script) {
        if (adRequest == null) {
            return;
        }
        adRequest.setScript(script);
        ReportRequest scriptRequest = new ReportRequest(adRequest);
        RequestManager.getInstance().sendAsync(scriptRequest);
    }

    /**
     * Stores a copy of the callback names and marks consumedRecord. The queue is flushed now
     * unless the duc gate is still closed; in that case onUserConsumed flushes it later.
     */
    @Override
    public void setCallback(ThreadSafeSet<String> callbacks) {
        if (adRequest != null) {
            adRequest.setCallbacks(callbacks.copy());
        }
        consumedRecord.set(true);
        if (canSendQueued()) {
            return;
        }
        flushQueue();
    }

    /**
     * Sends the held requests in insertion order, then empties the list.
     */
    public void flushQueue() {
        pendingCallbacks.size();
        for (int i = 0; i < pendingCallbacks.size(); i++) {
            RequestManager.getInstance().sendAsync(pendingCallbacks.get(i));
        }
        pendingCallbacks.clear();
    }

    // While duc is enabled, requests are held back until the user consumed the ad
    public boolean canSendQueued() {
        return ducEnabled.get() && !userConsumed.get();
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    /**
     * Must run before the other steps. It creates adRequest for the placement and the adView's
     * SDK, and subscribes onUserConsumed to ON_USER_CONSUMED on the shared event bus, which clear
     * undoes. In block-all mode the banner is hidden at once.
     */
    public void init(String placement, AdNetworkHandler adView, AdType adType, DataEnricher processor) {
        setAdView(adView);
        this.adRequest = new RequestContext(placement, adView.getAdSdk());
        setAdType(adType);
        this.adProcessor = processor;
        userConsumedListener = new EventSubscription<>(AdEvent.ON_USER_CONSUMED, this::onUserConsumed);
        SdkConfigHolder2.INSTANCE.getEventBus().subscribe(userConsumedListener);
        if (SdkConfigHolder2.INSTANCE.isBlockAll()) {
            hideBanner();
        }
    }

    /**
     * Acts on banners only and only when hideAtStart is true. The visibility change goes through
     * runOnBackground and is skipped if adView was cleared by then.
     */
    public void hideBanner() {
        if (adFormat != AdFormat.BANNER) {
            return;
        }

        if (hideAtStart) {
            CommonUtils.runOnBackground(() -> {
                if (adView != null && adView.getContainerView() != null) {
                    adView.getContainerView().setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Never makes the banner visible again in block-all mode, and only undoes INVISIBLE, so GONE
     * and VISIBLE are left as they are.
     */
    public void showBanner() {
        if (adFormat != AdFormat.BANNER) {
            return;
        }
        boolean isBlockAll = SdkConfigHolder2.INSTANCE.isBlockAll();
        if (isBlockAll) {
            return;
        }
        CommonUtils.runOnBackground(() -> {
            if (adView != null && adView.getContainerView() != null && adView.getContainerView().getVisibility() == View.INVISIBLE) {
                adView.getContainerView().setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns Unit because it is passed to EventSubscription as a Kotlin function. The queue is
     * flushed here only if setCallback has already run.
     */
    public Unit onUserConsumed(Object obj) {
        userConsumed.set(true);
        if (consumedRecord.get()) {
            flushQueue();
        }
        return Unit.INSTANCE;
    }

    /**
     * When the duc gate is open, held requests are sent before the references are dropped. When it
     * is closed, they are discarded by the final clear.
     */
    @Override
    public void clear() {
        if (pendingCallbacks.size() > 0 && !canSendQueued()) {
            flushQueue();
        }
        adListener = null;
        adView = null;
        renderFlag.set(false);
        loadRequested.set(false);
        adRequest = null;
        adProcessor = null;
        loadInProgress.set(false);
        SdkConfigHolder2.INSTANCE.getEventBus().unsubscribe(userConsumedListener);
        userConsumedListener = null;
        if (paramsProvider != null) {
            paramsProvider = null;
        }
        pendingCallbacks.clear();
    }

}
