/*
 * Turns the "banner" section of a JSON config into three Gson-built details objects: "data" into
 * jsonConfig, "wv" into genericConfig and "fview" into fviewConfig. The constructor takes that
 * section, or keeps an empty JSONObject when the input is null or has no "banner" object, and then
 * parses all three. A missing key yields a default-constructed details object instead of null.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdConfigHolder2 {

	public final Gson gson = new GsonBuilder().create();
	public RefGenericConfigAdNetworksDetails fviewConfig;
	public RefGenericConfigAdNetworksDetails genericConfig;
	public RefJsonConfigAdNetworksDetails jsonConfig;
	public JSONObject bannerJson = new JSONObject();

	public AdConfigHolder2(org.json.JSONObject json) {
		// With no "banner" object, all three parsers see an empty JSONObject and fall back to
		// defaults.
		if (json != null && json.optJSONObject("banner") != null) {
			bannerJson = json.optJSONObject("banner");
		}
		parseConfigs();
	}

	public final void parseConfigs() {
		parseJsonConfig();
		parseWebViewConfig();
		parseFviewConfig();
	}

	public RefGenericConfigAdNetworksDetails getFviewConfig() {
		return fviewConfig;
	}

	public RefJsonConfigAdNetworksDetails getJsonConfig() {
		return jsonConfig;
	}

	/**
	 * Returns genericConfig, which holds the object parsed from the "wv" key.
	 */
	public RefGenericConfigAdNetworksDetails getWebViewConfig() {
		return genericConfig;
	}

	public final void parseJsonConfig() {
		JSONObject jsonObject = bannerJson.optJSONObject("data");
		if (jsonObject == null) {
			this.jsonConfig = new RefJsonConfigAdNetworksDetails();
			return;
		}
		// Gson receives the org.json object as its text form.
		this.jsonConfig = gson.fromJson(jsonObject.toString(), RefJsonConfigAdNetworksDetails.class);
	}

	public final void parseFviewConfig() {
		JSONObject jsonObject = bannerJson.optJSONObject("fview");
		if (jsonObject == null) {
			this.fviewConfig = new RefGenericConfigAdNetworksDetails();
			return;
		}
		this.fviewConfig = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
	}

	public final void parseWebViewConfig() {
		JSONObject webConfig = bannerJson.optJSONObject("wv");
		if (webConfig == null) {
			this.genericConfig = new RefGenericConfigAdNetworksDetails();
			return;
		}
		this.genericConfig = gson.fromJson(webConfig.toString(), RefGenericConfigAdNetworksDetails.class);
	}

}
