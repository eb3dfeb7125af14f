package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.gson.Gson;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What one report knows about an ad and its impression. Each setter stores a value under its
 * report key (null removes it); the body builders turn the stored values, the base data and the
 * added items into the JSON a request sends. Copies share the impression id.
 */
public class RequestContext {

    /**
     * One Gson for every context; a Gson instance may be shared across threads.
     */
    public static final Gson GSON = new Gson();

    /**
     * The key, client and SDK details every report carries, read when the context is built.
     */
    public final JSONObject baseData;
    public UUID impressionUuid = UUID.randomUUID();
    /**
     * The request id starts as the impression id's text. The two-argument copy constructor gives a
     * copy its own request id.
     */
    public String requestId = impressionUuid.toString();
    public final boolean isAdvertisingIdRequired;

    /**
     * Written from the main thread and the pool alike, so both are safe to share.
     */
    public final Map<String, Object> values = new ConcurrentHashMap<>();
    public final List<Object> items = new CopyOnWriteArrayList<>();
    /**
     * This is -1 until begin runs. finish stores no duration while it is not positive.
     */
    public long startTime = -1;

    public RequestContext(boolean isAdvertisingIdRequired) {
        this.isAdvertisingIdRequired = isAdvertisingIdRequired;
        // Read once here. Every body reads the holder again, so later changes to the key or user
        // agent reach it.
        this.baseData = buildBaseData();
    }

    /**
     * The id an ad's context is built with is its ad unit as well as its placement.
     */
    public RequestContext(String placement, AdSdk sdk) {
        this(false);
        setPlacement(placement);
        setAdUnitId(placement);
        setSdk(sdk);
    }

    public RequestContext(String placement, boolean inAppBidding) {
        this(false);
        setPlacement(placement);
        // Stored even when false, so the body always carries in_app_bidding for this context.
        put("in_app_bidding", inAppBidding);
    }

    /**
     * A copy of every value; the added items stay with the original.
     */
    public RequestContext(RequestContext other) {
        this.isAdvertisingIdRequired = other.isAdvertisingIdRequired;
        this.baseData = other.baseData;
        this.impressionUuid = other.impressionUuid;
        this.requestId = other.requestId;
        this.startTime = other.startTime;
        // Values are copied by reference, so a JSONObject value is shared with the original. The
        // items list is not copied.
        this.values.putAll(other.values);
    }

    public RequestContext(RequestContext other, String requestId) {
        this(other);
        // Only the request id differs; imp_id stays the original's.
        this.requestId = requestId;
    }

    public static JSONObject buildBaseData() {
        JSONObject data = new JSONObject();
        // If one put throws, the fields put before it stay and the rest are missing.
        try {
            data.put("key", ApiKeyHolder.instance.getApiKey());
            data.put("client_ver", ApiKeyHolder.instance.getClientVersion());
            data.put("ua", ApiKeyHolder.instance.getUserAgent());
            data.put("sdk_ver", "2.15.1");
            data.put("platform", "android-sdk");
        } catch (JSONException e) {
            Logger.ignoreException(e);
        }
        return data;
    }

    /**
     * Null removes the key, so a cleared field is left out of the body. A ConcurrentHashMap cannot
     * hold null values anyway.
     */
    public final void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /**
     * Unchecked: asking for the wrong type fails with ClassCastException where the caller uses the
     * result, not here.
     */
    @SuppressWarnings("unchecked")
    public final <V> V get(String key) {
        return (V) values.get(key);
    }

    // Impression timing

    /**
     * Starts a new impression: a new id and a new start time.
     */
    public void begin() {
        // The request id is taken from the new uuid, so a request id set by a copy constructor is
        // replaced.
        impressionUuid = UUID.randomUUID();
        requestId = impressionUuid.toString();
        startTime = System.currentTimeMillis();
    }

    public void refresh() {
        begin();
    }

    /**
     * Stores how long the impression has run since begin.
     */
    public void finish() {
        // Skipped before begin. E.g. begin at 1000 ms and finish at 1750 ms store duration 750; a
        // second finish overwrites it.
        if (startTime > 0) {
            put("duration", System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Called on the sessions of queued requests when the SDK becomes ready, just before they are sent again: the
     * base data is read anew for each body, so the report keeps what it holds.
     */
    public void destroy() {
    }

    public String getRequestId() {
        return requestId;
    }

    // Ad and placement

    public void setPlacement(String placement) {
        put("placement", placement);
    }

    public void setPlacementId(String placementId) {
        setPlacement(placementId);
    }

    public void setAdUnitId(String adUnitId) {
        put("unit_id", adUnitId);
    }

    public void setAdUnitKey(String adUnitKey) {
        setAdUnitId(adUnitKey);
    }

    public String getUnitId() {
        return get("unit_id");
    }

    public void setAdUnitIdOverride(String adUnitIdOverride) {
        put("unit_id_override", adUnitIdOverride);
    }

    public void setAdId(String adId) {
        put("ad_id", adId);
    }

    public void setCreativeId(String creativeId) {
        put("creative_id", creativeId);
    }

    public String getCreativeId() {
        return get("creative_id");
    }

    public void setSdk(AdSdk sdk) {
        put("sdk", sdk);
    }

    public void setAdSdk(AdSdk sdk) {
        setSdk(sdk);
    }

    public AdSdk getSdk() {
        return get("sdk");
    }

    public AdSdk getAdNetworkSdk() {
        return getSdk();
    }

    public void setNetwork(AdSdk network) {
        put("network", network);
    }

    public void setNetworkSdk(AdSdk network) {
        setNetwork(network);
    }

    public void setMediationSdk(AdSdk mediationSdk) {
        put("mediation_sdk", mediationSdk);
    }

    public void setNetworkKey(String networkKey) {
        put("network_key", networkKey);
    }

    public String getNetworkKey() {
        return get("network_key");
    }

    /**
     * The format the ad really has.
     */
    public void setAdFormat(AdFormat adFormat) {
        put("ad_format", adFormat);
    }

    public void setMediatedFormat(AdFormat adFormat) {
        setAdFormat(adFormat);
    }

    public AdFormat getAdFormat() {
        return get("ad_format");
    }

    /**
     * The format the ad is reported as, e.g. NATIVE for a native rendering of another format.
     */
    public void setFormat(AdFormat format) {
        put("format", format);
    }

    public void setContentFormat(AdFormat format) {
        setFormat(format);
    }

    public void setAdFormatInfo(AdFormat format) {
        setFormat(format);
    }

    public void setAdType(AdType adType) {
        put("ad_type", adType);
    }

    public void setAdFormat(AdType adType) {
        setAdType(adType);
    }

    public AdType getAdType() {
        return get("ad_type");
    }

    public void setConfig(AdSizeConfig size) {
        // A null size removes both width and height.
        put("width", size != null ? size.getWidth() : null);
        put("height", size != null ? size.getHeight() : null);
    }

    public void setAdditionalInfo(Object additionalInfo) {
        put("additional_info", additionalInfo);
    }

    public void setMetadata(Object metadata) {
        put("metadata", metadata);
    }

    // Page content

    public void setHtml(String html) {
        put("html", html);
    }

    public String getHtml() {
        return get("html");
    }

    public void setTag(String tag) {
        put("tag", tag);
    }

    public String getTag() {
        return get("tag");
    }

    public void setLtag(String ltag) {
        put("ltag", ltag);
    }

    public String getLtag() {
        return get("ltag");
    }

    public void setUrl(String url) {
        put("url", url);
    }

    public String getUrl() {
        return get("url");
    }

    public void setScript(String script) {
        put("script", script);
    }

    public void setVideoUrl(String videoUrl) {
        put("video_url", videoUrl);
    }

    public void setCallbacks(Set<String> callbacks) {
        put("callbacks", callbacks);
    }

    public void setCr(double cr) {
        put("cr", cr);
    }

    public void setPageTiming(JSONObject pageTiming) {
        put("pt", pageTiming);
    }

    public void setExtraData(JSONObject extraData) {
        put("content", extraData);
    }

    public JSONObject getExtraData() {
        return get("content");
    }

    public void setContent(JSONObject content) {
        setExtraData(content);
    }

    public JSONObject getContent() {
        return getExtraData();
    }

    public void addItem(Object item) {
        items.add(item);
    }

    public void setBlockReason(Object blockReason) {
        // Each call adds one more item; earlier reasons stay.
        addItem(blockReason);
    }

    // Events and errors

    public void setEventName(String eventName) {
        put("event", eventName);
    }

    public void setErrorType(ErrorType errorType) {
        put("type", errorType);
    }

    public void setValue(ErrorType errorType) {
        setErrorType(errorType);
    }

    public ErrorType getValue() {
        return get("type");
    }

    public ErrorType getExtraValue() {
        return get("extra_type");
    }

    public void setMessage(String message) {
        put("message", message);
    }

    public String getMessage() {
        return get("message");
    }

    public void setStackTrace(String stackTrace) {
        put("stack_trace", stackTrace);
    }

    public void setData(JSONObject data) {
        put("data", data);
    }

    public JSONObject getData() {
        return get("data");
    }

    // Bodies

    /**
     * The base data as it is now, the impression ids, every stored value and the added items.
     */
    public JSONObject getRequestBody() {
        // Fresh base data for each body, not the baseData field.
        JSONObject body = buildBaseData();
        try {
            body.put("imp_id", impressionUuid.toString());
            body.put("request_id", requestId);
            // The time the body is built, not when the context began.
            body.put("ts", System.currentTimeMillis());
            // Stored values go after the base and id fields, so a value under key, ts or
            // request_id replaces them. A put that throws, such as for a NaN or infinite number,
            // ends the loop, and the items are left out.
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                body.put(entry.getKey(), toJson(entry.getValue()));
            }
            // There is no items key at all when nothing was added.
            if (!items.isEmpty()) {
                body.put("items", toJson(items));
            }
        } catch (JSONException e) {
            Logger.ignoreException(e);
        }
        return body;
    }

    /**
     * The report body with the delay the report is sent for.
     */
    public JSONObject buildReportPayload(long timestamp) {
        JSONObject body = getRequestBody();
        try {
            // Put last, so it replaces any stored value under delay.
            body.put("delay", timestamp);
        } catch (JSONException e) {
            Logger.ignoreException(e);
        }
        return body;
    }

    /**
     * The report body with the three flags the report request was built with.
     */
    public JSONObject buildBody(boolean logAll, boolean logErrors, boolean logSuccess) {
        JSONObject body = getRequestBody();
        try {
            body.put("log_all", logAll);
            body.put("log_errors", logErrors);
            body.put("log_success", logSuccess);
        } catch (JSONException e) {
            Logger.ignoreException(e);
        }
        return body;
    }

    /**
     * SDK enums go as their ids, error types as their names, sets and lists as arrays; any other
     * object is serialized with Gson.
     */
    public static Object toJson(Object value) {
        // These come before the Enum case so they go by their ids rather than their names.
        if (value instanceof AdSdk) {
            return ((AdSdk) value).getId();
        }
        if (value instanceof AdFormat) {
            return ((AdFormat) value).getId();
        }
        if (value instanceof AdType) {
            return ((AdType) value).getId();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        // Elements are converted one by one; a set's array order is its iteration order.
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        // Gson output that is not a JSON object, such as an array or a quoted string, fails to
        // parse, and the value's toString is sent instead.
        try {
            return new JSONObject(GSON.toJson(value));
        } catch (Exception e) {
            Logger.ignoreException(e);
            return String.valueOf(value);
        }
    }
}
