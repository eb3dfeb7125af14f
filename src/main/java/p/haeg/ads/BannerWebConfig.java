/*
 * Banner config that, on each refresh, also parses the "wv" object of its JSON into a web-view
 * details object with Gson; a missing "wv" gives a default-constructed one.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class BannerWebConfig extends ConfigBase {

	public RefGenericConfigAdNetworksDetails webConfig;

	public BannerWebConfig(JSONObject jsonObject) {
		super("banner", jsonObject);
	}

	@Override
	public void refresh() {
		super.refresh();
		// Runs after the base refresh, so it reads json as that refresh leaves it.
		loadWebConfig();
	}

	public RefGenericConfigAdNetworksDetails getWebConfig() {
		return webConfig;
	}


	public void loadWebConfig() {
		JSONObject webConfig = json.optJSONObject("wv");
		if (webConfig == null) {
			this.webConfig = new RefGenericConfigAdNetworksDetails();
			return;
		}
		this.webConfig = gson.fromJson(webConfig.toString(), RefGenericConfigAdNetworksDetails.class);
	}
}
