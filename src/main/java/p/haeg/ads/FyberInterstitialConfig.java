package p.haeg.ads;

import org.json.JSONObject;

/**
 * Fyber remote config bound to the "interstitial" section.
 */
public class FyberInterstitialConfig extends BaseRemoteConfig {

	public FyberInterstitialConfig(JSONObject jsonObject) {
		// Reads only the "interstitial" section of the Fyber config JSON.
		super(jsonObject, "interstitial");
	}

}
