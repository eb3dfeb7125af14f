/*
 * Decides which URLs seen in a web view get blocked or reported. URLs arrive either as a set or as
 * a JSON array of objects with a url and an optional type, and any URL already in reportedUrls is
 * skipped. Every URL that gets evaluated is added to reportedUrls. The UrlDecisionEngine returns
 * an action for each URL. The results are collected into block and report lists, merged into the
 * shared AdResult, and passed to the AdBlockCallback. blockedUrls remembers each URL whose action
 * blocked or reported it.
 */
package p.haeg.ads;

import android.text.TextUtils;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdStateResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUrlBlocker {
    public final ThreadSafeSet<String> blockedUrls = new ThreadSafeSet<>();
    public ThreadSafeSet<String> reportedUrls = new ThreadSafeSet<>();
    public AdResult adResult = new AdResult(AdStateResult.UNKNOWN);
    public UrlDecisionEngine listener;
    public AdBlockCallback webViewListener;


    public WebViewUrlBlocker(UrlDecisionEngine listener, AdBlockCallback webViewListener) {
        // A null engine is replaced with a new UrlDecisionEngine, so evaluation works until reset
        // sets it to null.
        this.listener = listener == null ? new UrlDecisionEngine() : listener;
        this.webViewListener = webViewListener;
    }

    public AdResult getAdResult() {
        return adResult;
    }

    public void releaseAll() {
        blockedUrls.clear();
        reportedUrls.clear();
        listener.clear();
        adResult.releaseResources();
    }

    /**
     * Unlike releaseAll, reset also drops the callback and the engine. After that, processUrlArray
     * returns false as soon as it meets a URL it would have to evaluate.
     */
    public void reset() {
        webViewListener = null;
        blockedUrls.clear();
        reportedUrls.clear();
        if (listener != null) {
            listener.release();
            listener = null;
        }
        adResult.releaseResources();
    }

    public boolean processUrls(WeakReference<WebView> webView, Set<String> urlList) {
        boolean shouldBlock = false;
        if (webView != null && webView.get() != null && urlList != null && !urlList.isEmpty()) {
            try {
                Set<String> iterateUrlSet = new HashSet<>(urlList);
                // Removes already reported URLs, e.g. input {a, b} with a reported leaves {b}. An
                // input of only reported URLs returns false without building any JSON.
                iterateUrlSet.removeAll(reportedUrls.getItems());

                if (iterateUrlSet.isEmpty()) return false;

                JSONArray jsonArray = new JSONArray();
                for (String url : iterateUrlSet) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("url", url);
                    jsonArray.put(jsonObject);
                }
                // Entries built here carry only a url, so no entry has a type and the autoplay
                // handling never fires from this path.
                shouldBlock = processUrlArray(webView, jsonArray);
            } catch (JSONException ignored) {
            }

        }
        return shouldBlock;
    }

    public void processUrlsJson(WeakReference<WebView> webView, String json) {
        if (webView != null) {
            // Text starting with null is skipped, and processUrlArray's boolean result is
            // discarded on this path.
            if (!json.startsWith("null")) {
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    processUrlArray(webView, jsonArray);
                } catch (JSONException ignored) {
                }
            }
        }
    }

    public boolean processUrlArray(WeakReference<WebView> webView, JSONArray jsonArray) {
        boolean shouldBlock = false;
        if (webView != null && webView.get() != null && jsonArray.length() >= 1) {
            try {
                Set<String> iterateUrlSet = new HashSet<>();

                JSONArray filteredJsonArray = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String url = jsonArray.getJSONObject(i).optString("url");
                    // Every entry whose URL is not yet reported is kept, including repeated URLs,
                    // while the set holds each URL once.
                    if (!reportedUrls.contains(url)) {
                        iterateUrlSet.add(url);
                        filteredJsonArray.put(jsonArray.getJSONObject(i));
                    }
                }
                if (iterateUrlSet.isEmpty()) return false;

                // URLs are marked reported before evaluation, so later calls skip them even if
                // this call returns early.
                reportedUrls.addAll(iterateUrlSet);

                Set<AdBlockReason> packBlocklist = new HashSet<>();
                Set<AdBlockReason> packReportList = new HashSet<>();
                List<BlockReason> packBlocklistUrls = new ArrayList<>();
                List<BlockReason> packReportListUrls = new ArrayList<>();
                boolean shouldOnlyBlock = false;
                for (int i = 0; i < filteredJsonArray.length(); i++) {
                    JSONObject jsonObject = filteredJsonArray.getJSONObject(i);
                    String jsonUrl = jsonObject.optString("url");
                    String type = jsonObject.optString("type");

                    // A URL already in blockedUrls counts as blocked without another evaluation.
                    if (blockedUrls.contains(jsonUrl)) {
                        shouldBlock = true;
                    } else if (listener == null) {
                        // With no engine the whole call returns false, dropping any block found
                        // earlier in the array.
                        return false;
                    } else {
                        // The type is read again with a null default, so a missing type reaches
                        // the engine as null instead of an empty string.
                        String typeVal = jsonObject.optString("type", null);
                        final UrlViolation urlViolation = listener.evaluate(jsonUrl, typeVal);
                        // BLOCK_AND_SEND and REPORT_AND_SEND collect violations to send, and
                        // BLOCK_ONLY blocks without collecting one. Any other action leaves the
                        // URL marked only as reported.
                        switch (urlViolation.getAction()) {
                            case BLOCK_AND_SEND:
                                blockedUrls.add(jsonUrl);
                                packBlocklistUrls.add(urlViolation);
                                packBlocklist.add(urlViolation.getReason());
                                shouldBlock = true;
                                break;
                            case BLOCK_ONLY:
                                blockedUrls.add(jsonUrl);
                                shouldBlock = true;
                                shouldOnlyBlock = true;
                                break;
                            case REPORT_AND_SEND:
                                blockedUrls.add(jsonUrl);
                                packReportList.add(urlViolation.getReason());
                                packReportListUrls.add(urlViolation);
                                break;
                        }
                        // Autoplay-typed URLs go to the callback whatever the engine decided.
                        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("autoplay")) {
                            if (webViewListener != null)
                                webViewListener.onJsMessage(jsonUrl);
                        }
                    }
                }
                // Without a callback the decision is returned but AdResult is left unchanged.
                if (webViewListener == null) return shouldBlock;
                adResult.blockReasons.addAll(packBlocklist);
                adResult.reportReasons.addAll(packReportList);
                if (!packBlocklistUrls.isEmpty()) {
                    // When any URL was blocked with sending, the report results and state changes
                    // run only inside the task given to onFilterResultWithLog. That task checks
                    // the callback again in case reset has cleared it.
                    webViewListener.onFilterResultWithLog(webView, packBlocklistUrls, new SafeTask(() -> {
                        if (webViewListener == null) return;

                        if (!packReportListUrls.isEmpty()) {
                            webViewListener.onFilterResult(webView, packReportListUrls, false, false);
                        }

                        if (!packBlocklist.isEmpty()) {
                            adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                            webViewListener.onAdBlocked(webView, packBlocklist);
                        }
                        if (!packReportList.isEmpty()) {
                            adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                            // packBlocklist is passed along with the report reasons, so the
                            // callback sees both.
                            webViewListener.onAdBlockReported(webView, packBlocklist, packReportList);
                        }
                    }));
                } else {
                    // With no blocked-and-sent URLs, report results go out right away. A
                    // BLOCK_ONLY hit calls onWebViewReady rather than onAdBlocked, and the state
                    // is never moved to BLOCKED on this branch.
                    if (!packReportListUrls.isEmpty()) {
                        adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                        webViewListener.onFilterResult(webView, packReportListUrls, false, false);
                    }
                    if (shouldOnlyBlock) {
                        webViewListener.onWebViewReady(webView);
                    }

                    if (!packReportList.isEmpty()) {
                        webViewListener.onAdBlockReported(webView, packBlocklist, packReportList);
                    }
                }
            } catch (JSONException ex) {
                // A malformed entry, such as an element that is not an object, is logged, and the
                // blocks found so far are returned.
                Logger.logException(ex);
            }
        }
        return shouldBlock;
    }

}
