/*
 * Holds the banner section of a network's ad config as four typed parts, wv, cid, tag and urls,
 * each bound by Gson from its JSON sub-object. The constructor keeps only the "banner" object of
 * the JSON it is given, then parses all four parts. Each getter then returns either a parsed
 * config or a default-constructed one.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdNetworkConfigHolder {
    /**
     * Defaults to an empty object, so the parse methods find no keys and fall back to default
     * configs.
     */
    public JSONObject json = new JSONObject();
    public RefGenericConfigAdNetworksDetails wvConfig;
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefStringConfigAdNetworksDetails tagConfig;
    public RefGenericConfigAdNetworksDetails urlsConfig;
    public final Gson gson = new GsonBuilder().create();

    public AdNetworkConfigHolder(JSONObject json) {
        // optJSONObject gives null when the key is missing or not an object. For example,
        // {"interstitial":{}} or a null argument leaves json empty.
        if (json != null && json.optJSONObject("banner") != null) {
            this.json = json.optJSONObject("banner");
        }
        parseAll();
    }

    public RefGenericConfigAdNetworksDetails getUrlsConfig() {
        return urlsConfig;
    }

    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    public RefStringConfigAdNetworksDetails getTagConfig() {
        return tagConfig;
    }

    public RefStringConfigAdNetworksDetails getCidConfig() {
        return cidConfig;
    }

    public final void parseWv() {
        // A missing or non-object "wv" yields a default-constructed config rather than null.
        // Otherwise the sub-object's text is bound by Gson; the three methods below follow the
        // same pattern.
        JSONObject wv = json.optJSONObject("wv");
        if (wv == null)
            wvConfig = new RefGenericConfigAdNetworksDetails();
        else wvConfig = gson.fromJson(wv.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseCid() {
        JSONObject cid = json.optJSONObject("cid");
        if (cid == null)
            cidConfig = new RefStringConfigAdNetworksDetails();
        else cidConfig = gson.fromJson(cid.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseTag() {
        JSONObject tag = json.optJSONObject("tag");
        if (tag == null)
            tagConfig = new RefStringConfigAdNetworksDetails();
        else tagConfig = gson.fromJson(tag.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseUrls() {
        // The key read is "urls", plural, and the result goes into urlsConfig.
        JSONObject url = json.optJSONObject("urls");
        if (url == null)
            urlsConfig = new RefGenericConfigAdNetworksDetails();
        else urlsConfig = gson.fromJson(url.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    /**
     * No order dependency: each step reads only json and writes its own field. Calling this again
     * re-parses from the current json.
     */
    public final void parseAll() {
        parseWv();
        parseCid();
        parseTag();
        parseUrls();
    }
}
