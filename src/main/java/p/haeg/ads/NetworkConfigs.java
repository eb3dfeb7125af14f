/*
 * Parses the rewarded-ad sections of an ad network's JSON configuration into typed Gson models.
 * The constructor keeps the rewarded object, then parseConfigs turns its raw and wv sub-objects
 * into RefStringConfigAdNetworksDetails and RefGenericConfigAdNetworksDetails.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class NetworkConfigs {

	public final Gson gson = new GsonBuilder().create();

	/**
	 * Starts empty, so parsing still works when the input is null or has no rewarded object.
	 */
	public JSONObject rewardedJson = new JSONObject();

	public RefStringConfigAdNetworksDetails rawConfig;

	public RefGenericConfigAdNetworksDetails wvConfig;

	public NetworkConfigs(JSONObject adNetworkObj) {
		if (adNetworkObj != null && adNetworkObj.optJSONObject("rewarded") != null) {
			rewardedJson = adNetworkObj.optJSONObject("rewarded");
		}
		parseConfigs();
	}

	public RefStringConfigAdNetworksDetails getRawConfig() {
		return rawConfig;
	}

	public RefGenericConfigAdNetworksDetails getWvConfig() {
		return wvConfig;
	}

	public void parseConfigs() {
		parseRawConfig();
		parseWvConfig();
	}

	public final void parseRawConfig() {
		JSONObject rawJson = rewardedJson.optJSONObject("raw");
		// A missing raw section yields a default-constructed model instead of null; parseWvConfig
		// does the same for wv.
		if (rawJson == null) {
			rawConfig = new RefStringConfigAdNetworksDetails();
			return;
		}
		// Gson reads the sub-object from its JSON text.
		rawConfig = gson.fromJson(rawJson.toString(), RefStringConfigAdNetworksDetails.class);
	}

	public final void parseWvConfig() {
		JSONObject wvJson = rewardedJson.optJSONObject("wv");
		if (wvJson == null) {
			wvConfig = new RefGenericConfigAdNetworksDetails();
			return;
		}
		wvConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
	}

}
