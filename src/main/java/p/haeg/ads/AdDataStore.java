/*
 * Reads the "banner" object from a configuration JSON and turns six of its sub-objects ("wv",
 * "ba", "raw", "cid", "lat", "res") into detail objects through one Gson instance. The constructor
 * keeps either that banner object or an empty JSONObject in bannerJson, then calls parseDetails,
 * which runs every parse method once. Each parse method reads only bannerJson and writes its own
 * field. A missing or non-object key yields a default-constructed detail object instead of null.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdDataStore {

    /**
     * Gson with default settings, so JSON keys must match the target class's field names to be
     * filled.
     */
    public final Gson gson = new GsonBuilder().create();

    /**
     * Starts empty, so the parse methods still work when no banner is given: every lookup on it
     * returns null and produces defaults.
     */
    public JSONObject bannerJson = new JSONObject();

    public RefGenericConfigAdNetworksDetails webViewDetails;

    public RefStringConfigAdNetworksDetails cidDetails;

    public RefStringConfigAdNetworksDetails rawDetails;

    public RefStringConfigAdNetworksDetails latDetails;

    public RefGenericConfigAdNetworksDetails resDetails;

    public RefGenericConfigAdNetworksDetails baDetails;

    public AdDataStore(JSONObject jSONObject) {
        // optJSONObject returns null both for an absent key and for a non-object value, so
        // {"banner": "x"} also leaves bannerJson empty.
        if (jSONObject != null && jSONObject.optJSONObject("banner") != null) {
            this.bannerJson = jSONObject.optJSONObject("banner");
        }
        parseDetails();
    }

    /**
     * Order is free: each step writes a different field and none reads another's result.
     */
    public final void parseDetails() {
        parseWebViewDetails();
        parseBaDetails();
        parseRawDetails();
        parseCidDetails();
        parseLatDetails();
        parseResDetails();
    }

    public void parseBaDetails() {
        JSONObject optJSONObject = this.bannerJson.optJSONObject("ba");
        if (optJSONObject == null) {
            this.baDetails = new RefGenericConfigAdNetworksDetails();
        } else {
            // The org.json object is turned back into text because Gson parses strings, not
            // org.json trees.
            this.baDetails = this.gson.fromJson(optJSONObject.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    /**
     * Holds whatever the last call to parseWebViewDetails stored; after construction this is a
     * parsed or default object.
     */
    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        return this.webViewDetails;
    }

    public final void parseWebViewDetails() {
        JSONObject optJSONObject = this.bannerJson.optJSONObject("wv");
        if (optJSONObject == null) {
            this.webViewDetails = new RefGenericConfigAdNetworksDetails();
        } else {
            this.webViewDetails = this.gson.fromJson(optJSONObject.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseCidDetails() {
        JSONObject optJSONObject = this.bannerJson.optJSONObject("cid");
        if (optJSONObject == null) {
            this.cidDetails = new RefStringConfigAdNetworksDetails();
        } else {
            this.cidDetails = this.gson.fromJson(optJSONObject.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseRawDetails() {
        JSONObject optJSONObject = this.bannerJson.optJSONObject("raw");
        if (optJSONObject == null) {
            this.rawDetails = new RefStringConfigAdNetworksDetails();
        } else {
            this.rawDetails = this.gson.fromJson(optJSONObject.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseLatDetails() {
        JSONObject optJSONObject = this.bannerJson.optJSONObject("lat");
        if (optJSONObject == null) {
            this.latDetails = new RefStringConfigAdNetworksDetails();
        } else {
            this.latDetails = this.gson.fromJson(optJSONObject.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseResDetails() {
        JSONObject optJSONObject = this.bannerJson.optJSONObject("res");
        if (optJSONObject == null) {
            this.resDetails = new RefGenericConfigAdNetworksDetails();
        } else {
            this.resDetails = this.gson.fromJson(optJSONObject.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }
}
