/*
 * Turns one section of a JSON config into four config-detail objects, read with Gson from the
 * "cid", "tag", "urls" and "wv" entries. The constructor picks the sub-object stored under the
 * given key, or keeps an empty JSONObject, and then runs parseAll. All four fields are therefore
 * set before any subclass constructor body runs. A missing or non-object entry becomes a
 * default-constructed details object instead of null.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class AdNetworkConfig5 {

	/**
	 * Field initializers run before the constructor body, so gson and json are already set when
	 * the constructor calls parseAll.
	 */
	public final Gson gson = new GsonBuilder().create();
	public JSONObject json = new JSONObject();

	public AdNetworkConfig5(final JSONObject jsonObject, final String key) {
		// If the value under key is absent or is not a JSON object, json stays the empty object
		// and every entry takes its default.
		if (jsonObject != null && jsonObject.optJSONObject(key) != null) {
			json = jsonObject.optJSONObject(key);
		}
		// The parse methods are final, so a subclass cannot change what runs here while it is
		// still only partly built.
		parseAll();
	}

	public RefStringConfigAdNetworksDetails cidConfig;
	public RefStringConfigAdNetworksDetails tagConfig;
	public RefGenericConfigAdNetworksDetails urlsConfig;
	public RefGenericConfigAdNetworksDetails wvConfig;

	public RefStringConfigAdNetworksDetails getCidConfig() {
		return cidConfig;
	}

	public RefStringConfigAdNetworksDetails getTagConfig() {
		return tagConfig;
	}

	public RefGenericConfigAdNetworksDetails getUrlsConfig() {
		return urlsConfig;
	}

	public RefGenericConfigAdNetworksDetails getWvConfig() {
		return wvConfig;
	}

	public final void parseCid() {
		JSONObject cidJson = json.optJSONObject("cid");
		if (cidJson == null) {
			cidConfig = new RefStringConfigAdNetworksDetails();
		} else {
			// The toString result is at least "{}", so Gson gets a JSON object to parse.
			cidConfig = gson.fromJson(cidJson.toString(), RefStringConfigAdNetworksDetails.class);
		}
	}

	/**
	 * The four steps read json independently, so their order does not change the result.
	 */
	public final void parseAll() {
		parseCid();
		parseTag();
		parseUrls();
		parseWv();
	}

	public final void parseTag() {
		JSONObject tagJson = json.optJSONObject("tag");
		if (tagJson == null) {
			tagConfig = new RefStringConfigAdNetworksDetails();
		} else {
			tagConfig = gson.fromJson(tagJson.toString(), RefStringConfigAdNetworksDetails.class);
		}
	}

	public final void parseUrls() {
		JSONObject urlsJson = json.optJSONObject("urls");
		if (urlsJson == null) {
			urlsConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			urlsConfig = gson.fromJson(urlsJson.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

	public final void parseWv() {
		JSONObject wvJson = json.optJSONObject("wv");
		if (wvJson == null) {
			wvConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			wvConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

}
