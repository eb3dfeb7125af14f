package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Base of the per-format reflection configs: holds the format's config section and reads its
 * "raw" (the string searched for the creative value, with its regex), "wv" (WebView) and "prebid"
 * (a Prebid bid served through this network) entries.
 * Subclasses narrow configJson to their section, add their own entries, and call parseConfig.
 */
public class AdConfigBase implements PrebidConfig {

    public final Gson gson = new GsonBuilder().create();
    public final AdObjectType reflectionId;
    public JSONObject configJson = new JSONObject();
    /**
     * Never set in this class, so it stays null unless a subclass sets it.
     */
    public RefJsonConfigAdNetworksDetails tagConfig;
    public RefStringConfigAdNetworksDetails details;
    public RefGenericConfigAdNetworksDetails webViewDetails;
    public AdNetworkConfig2 prebidConfig;

    /**
     * Keeps the whole json until a subclass narrows it to its section.
     */
    public AdConfigBase(AdObjectType reflectionId, JSONObject json, String key) {
        this.reflectionId = reflectionId;
        // A null json keeps the empty default, so configJson is never null.
        if (json != null) {
            configJson = json;
        }
    }

    /**
     * Narrows to the key's section when present and parses it at once.
     */
    public AdConfigBase(JSONObject json, String key) {
        // Configs built this way use UNCACHEABLE as their reflection id.
        this(AdObjectType.UNCACHEABLE, json, key);
        // Without the key's section the whole json is parsed as if it were the section.
        if (json != null && key != null && json.optJSONObject(key) != null) {
            configJson = json.optJSONObject(key);
        }
        parseConfig();
    }

    public void parseConfig() {
        JSONObject raw = configJson.optJSONObject("raw");
        // "raw" and "wv" fall back to empty defaults, never null. Only the prebid config can be
        // null.
        details = raw == null ? new RefStringConfigAdNetworksDetails() : gson.fromJson(raw.toString(), RefStringConfigAdNetworksDetails.class);
        JSONObject wv = configJson.optJSONObject("wv");
        webViewDetails = wv == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(wv.toString(), RefGenericConfigAdNetworksDetails.class);
        // A missing prebid section leaves prebidConfig null.
        JSONObject prebid = configJson.optJSONObject("prebid");
        prebidConfig = prebid == null ? null : gson.fromJson(prebid.toString(), AdNetworkConfig2.class);
    }

    @Override
    public AdNetworkConfig2 getConfig() {
        return prebidConfig;
    }

    /**
     * These sections hold no player entries.
     */
    @Override
    public RefPlayerConfigBase getPlayerConfig(AdDataType adDataType, PlayerConfigOwner playerConfigOwner) {
        return null;
    }

    public RefJsonConfigAdNetworksDetails getJsonConfig() {
        return tagConfig;
    }

    public RefStringConfigAdNetworksDetails getDetails() {
        return details;
    }

    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        return webViewDetails;
    }

    /**
     * The first string in the object's graph that holds the "raw" key, searched under this
     * config's reflection id; null when there is none.
     */
    public String extractCreativeValue(Object obj, AdSdk adSdk, AdFormat adFormat) {
        RefStringConfigAdNetworksDetails config = getDetails();
        // A config without a key cannot search, so it gives null rather than scanning the graph.
        if (obj == null || config == null || config.getKey() == null) {
            return null;
        }
        // Searched under this config's reflection id. The false flag and the "ml" value are passed
        // through as the config gives them.
        ReflectionResult<String> result = ObjectSearch.findMatchCached(reflectionId, obj, config.getKey(), false, config.getMl(), config.getActualMd(adSdk, adFormat));
        return result == null ? null : result.getObject();
    }
}
