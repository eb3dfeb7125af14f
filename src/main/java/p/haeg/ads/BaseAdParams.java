/*
 * Maps one named section of the AdColony config to four typed descriptors at construction. A
 * single generic parse helper does the work and falls back to a default the caller supplies. parse
 * reads from the json field, so the section must be stored there before the four parse calls run.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * One full-screen format's section of the AdColony config: the AdColonyInterstitial object
 * ("ad_obj"), the poller that waits for its WebView ("dpc"), the WebView ("wv") and the creative id
 * ("cid"). A missing entry becomes an empty default, never null.
 */
public class BaseAdParams {
    /**
     * A default Gson, which matches JSON keys to field names exactly.
     */
    public final Gson gson = new GsonBuilder().create();
    /**
     * Holds an empty object until the constructor finds the section, so parse has something to
     * read even when the config is null.
     */
    public JSONObject json = new JSONObject();

    public RefGenericConfigAdNetworksDetails adObjectConfig;
    public RefDynamicPollerConfigAdNetworksDetails pollerConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefStringConfigAdNetworksDetails cidConfig;

    public BaseAdParams(JSONObject config, String section) {
        // optJSONObject gives null for a missing key and for a non-object value, and in both cases
        // the empty section is kept.
        if (config != null && config.optJSONObject(section) != null) {
            json = config.optJSONObject(section);
        }
        // Each fallback object is built before the call, so it is created even when the key is
        // present and Gson supplies the result.
        adObjectConfig = parse("ad_obj", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        pollerConfig = parse("dpc", RefDynamicPollerConfigAdNetworksDetails.class, new RefDynamicPollerConfigAdNetworksDetails());
        webViewConfig = parse("wv", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        cidConfig = parse("cid", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
    }

    /**
     * Reads only from the stored section. For example, with {"wv": {...}} and no "dpc", the poller
     * descriptor is the passed fallback itself and the WebView descriptor comes from Gson.
     */
    public final <T> T parse(String key, Class<T> type, T fallback) {
        JSONObject object = json.optJSONObject(key);
        return object == null ? fallback : gson.fromJson(object.toString(), type);
    }

    public RefGenericConfigAdNetworksDetails getAdObjectConfig() {
        return adObjectConfig;
    }

    public RefDynamicPollerConfigAdNetworksDetails getPollerConfig() {
        return pollerConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public RefStringConfigAdNetworksDetails getCidConfig() {
        return cidConfig;
    }
}
