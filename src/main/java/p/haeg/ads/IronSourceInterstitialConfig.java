/*
 * Reads IronSource interstitial settings from the interstitial section of a JSON config and maps
 * its raw object into a RefStringConfigAdNetworksDetails through gson.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class IronSourceInterstitialConfig extends AdConfigBase {
	public RefStringConfigAdNetworksDetails details;

	public IronSourceInterstitialConfig(JSONObject json) {
		super(AdObjectType.IRONSOURCE_INTERSTITIAL_CID, null, null);
		if (json != null) {
			if (json.optJSONObject("interstitial") != null) {
				// Only the interstitial sub-object is kept; when it is missing, configJson stays
				// as the base class left it.
				configJson = json.optJSONObject("interstitial");
			}
		}
		parseConfig();
	}

	@Override
	public void parseConfig() {
		super.parseConfig();
		parseRawDetails();
	}

	public RefStringConfigAdNetworksDetails getDetails() {
		return details;
	}

	public final void parseRawDetails() {
		JSONObject raw = configJson.optJSONObject("raw");
		if (raw == null) {
			// A missing raw section gives an empty details object rather than null.
			details = new RefStringConfigAdNetworksDetails();
			return;
		}

		details = gson.fromJson(raw.toString(), RefStringConfigAdNetworksDetails.class);
	}

}
