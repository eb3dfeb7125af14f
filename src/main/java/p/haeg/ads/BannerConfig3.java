/*
 * Remote config bound to the "banner" key, which it passes to BaseRemoteConfig.
 */
package p.haeg.ads;

import org.json.JSONObject;

public class BannerConfig3 extends BaseRemoteConfig {

	public BannerConfig3(JSONObject jsonObject) {
		super(jsonObject, "banner");
	}

}
