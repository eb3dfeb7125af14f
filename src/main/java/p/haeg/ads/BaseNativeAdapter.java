/*
 * Checks a loaded native ad against block rules and reports the outcome, with subclasses supplying
 * prepareAd and parseAd. getAdResult drives the flow: buildResponse hands the ad to adConfig,
 * builds JSON through responseParser and wraps it in a NativeAdAdapter; evaluateBlocks then
 * collects and reports block reasons; clearAd drops references. adConfig and responseParser are
 * not set by the constructor, so they must be assigned before getAdResult runs. The field result
 * accumulates merged outcomes for getAdResultBackup.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNativeAdapter<T> implements AdController {

    public final AdFormat adFormat;
    public AdFormatProvider adConfig;
    public DataEnricher loadRequest;
    public InAppBidding inAppBidding;
    public NativeAdAdapter<T> adHolder;
    public TimeoutAdQualityListener buildResources;
    public AHListener listener;
    public GsonUtil blockChecker;
    public String adUnitName;

    public AdResult result;

    public final AdEventReporter reporter;
    public final EventBus statsTracker;
    public T ad;
    public RequestBuilder responseParser;


    public BaseNativeAdapter(MediationParams mediationParams, DataEnricher loadRequest) {
        this.adFormat = mediationParams.getAdFormat();
        this.ad = (T) mediationParams.getAdObject();
        this.reporter = new AdEventReporter();
        this.listener = mediationParams.getAhListener();
        this.blockChecker = new GsonUtil();
        this.result = new AdResult(AdStateResult.UNKNOWN);
        this.loadRequest = loadRequest;
        this.inAppBidding = mediationParams.getInAppBidding();
        this.adUnitName = mediationParams.getAdUnitId();
        this.statsTracker = new EventBus(ScopeHolder.INSTANCE.getScope());
    }

    @Override
    public void loadAd(Object adNetworkBidData) {
    }

    @Override
    public String getAdUnitId() {
        return null;
    }

    /**
     * Does nothing until buildResponse has created adHolder.
     */
    @Override
    public void showAd() {
        if (adHolder != null)
            adHolder.onUserConsumed(null);
    }

    /**
     * Any exception in building or evaluating leaves the returned result UNKNOWN. clearAd runs in
     * every case and nulls the ad, so a later call has no ad to work on.
     */
    @Override
    public AdResult getAdResult() {
        this.result = new AdResult(AdStateResult.UNKNOWN);
        AdResult result = new AdResult(AdStateResult.UNKNOWN);
        try {
            JSONObject poolData = buildResponse();
            result = evaluateBlocks(poolData);
        } catch (Exception ignore) { }
        clearAd();
        return result;
    }

    @Override
    public AdResult getAdResultBackup() {
        return result;
    }

    @Override
    public void destroy() {
        adConfig.release();
        if (adHolder != null)
            adHolder.clear();
    }

    /**
     * The ad is prepared and handed to adConfig before the JSON is built, because
     * buildRequestWithCallback takes adConfig's reference holder. Only then is the adapter created
     * from that JSON.
     */
    public JSONObject buildResponse() {

        prepareAd(ad);

        adConfig.onAdLoaded(ad);
        JSONObject poolData = responseParser.buildRequestWithCallback(ad, adConfig.getReferenceHolder());
        adHolder = new NativeAdAdapter<>(buildAdData(ad, poolData), adConfig, loadRequest, adFormat, statsTracker, buildResources != null, false);
        adHolder.init(adUnitName, adConfig, adConfig.getAdFormat(), loadRequest);
        adHolder.onNativeAdLoaded(ad, poolData);
        return poolData;
    }

    public abstract void prepareAd(T ad);

    /**
     * The result object is kept, with only its resources released, so getAdResultBackup still
     * returns it after this.
     */
    @Override
    public void clearAd() {
        if (adHolder != null) adHolder.release();
        if (adConfig != null) adConfig.clearAdState();
        ad = null;
        inAppBidding = null;
        blockChecker = null;
        listener = null;
        if (buildResources != null) {
            buildResources.destroy();
            buildResources = null;
        }
        result.releaseResources();
        loadRequest = null;
    }

    /**
     * Returns an empty set when there is no response JSON or flattening fails, so evaluateBlocks
     * can always add it.
     */
    public final Set<BlockReason> collectBlockReasons(T ad, JSONObject poolData) {

        if (poolData == null) return new HashSet<>();

        try {
            JSONObject flat = JsonUtils.flattenJson(poolData);
            return blockChecker.findBlockReasons(flat);
        } catch (JSONException e) {
            return new HashSet<>();
        }

    }

    /**
     * Reasons from the request JSON and from the flattened response JSON are combined into one
     * set. For example, one BLOCK_AND_SEND and one REPORT_AND_SEND reason give a result holding
     * both AdBlockReasons, one blocking and one reporting trigger, and no verified report.
     */
    public final AdResult evaluateBlocks(JSONObject poolData) throws JSONException {
        AdResult results = new AdResult(AdStateResult.UNKNOWN);
        JSONObject requestData = responseParser.buildRequest(ad);
        Set<BlockReason> blockReasons = blockChecker.findBlockReasons(requestData);

        Set<BlockReason> fromPool = collectBlockReasons(ad, poolData);

        blockReasons.addAll(fromPool);

        // With no reasons, the ad is reported as verified and the VERIFIED result is returned.
        if (blockReasons.isEmpty()) {
            results.changeAdStateIfNeeded(AdStateResult.VERIFIED);
            result.merge(results);
            reporter.reportVerified(ad, AdFormat.NATIVE, adConfig.getMediationSdk(), adUnitName, buildResources, listener);
            return results;
        }
        Set<AdBlockReason> blockTriggers = new HashSet<>();
        Set<AdBlockReason> reportingTriggers = new HashSet<>();
        // Each reason goes to changeAdStateIfNeeded and always joins the result's list. Only the
        // two send actions reach adHolder.report: true for blocking, false for reporting.
        for (BlockReason blockReason : blockReasons) {
            results.changeAdStateIfNeeded(blockReason.getAdState());
            results.blockReasons.add(blockReason.getAdBlockReason());
            switch (blockReason.getAction(false)) {
                case REPORT_AND_SEND:
                    reportingTriggers.add(blockReason.getAdBlockReason());
                    adHolder.report(ad, poolData, blockReason, false, false);
                    break;
                case BLOCK_AND_SEND:
                    blockTriggers.add(blockReason.getAdBlockReason());
                    adHolder.report(ad, poolData, blockReason, true, false);
                    break;
                default:
                    break;
            }
        }
        // With no blocking trigger the ad still counts as verified. The incident report follows in
        // both cases, carrying the mediated adFormat, while the verified report names NATIVE.
        if (blockTriggers.isEmpty()) {
            reporter.reportVerified(ad, AdFormat.NATIVE, adConfig.getMediationSdk(), adUnitName, buildResources, listener);
        }
        reporter.reportIncident(ad, adFormat, adConfig.getMediationSdk(), adConfig.getCreativeId(ad), adConfig.getAdUnitId(), listener, null, blockTriggers, reportingTriggers);
        result.merge(results);
        return results;
    }

    /**
     * Both the ad unit id and the placement come from adConfig's ad unit id. The format is fixed
     * to NATIVE, and the mediated format keeps the original one.
     */
    public final RequestContext buildAdData(T ad, JSONObject abJson) {

        RequestContext adData = parseAd(ad, abJson);
        adData.setFormat(AdFormat.NATIVE);
        adData.setMediatedFormat(adFormat);
        adData.setAdUnitId(adConfig.getAdUnitId());
        adData.setPlacement(adConfig.getAdUnitId());
        return adData;
    }

    public abstract RequestContext parseAd(T ad, JSONObject abJson);

}
