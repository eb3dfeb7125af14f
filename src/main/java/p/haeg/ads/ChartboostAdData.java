/*
 * Extracts Chartboost full-screen ad data by reflection from a loaded ad object and caches it for
 * later reads. setReference locates the Ad and finds a data map through the configured search. It
 * then either decodes the markup entry into decodedAdm or, when the map has no markup entry,
 * scrapes a landing page with a configured regex and packs the collected fields into a JSONObject.
 * getAdObject returns the decoded markup or that JSON, depending on which path ran.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.chartboost.sdk.ads.Ad;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartboostAdData implements AdReferenceHolder {

	/**
	 * Supplies the reflection search metadata for the ad object, the data map and the landing-page
	 * regex.
	 */
	public final AdNetworkConfig4 adConfig;

	public JSONObject json;

	public String decodedAdm;

	public String impressionId;

	public String creativeId;

	/**
	 * True when the data map lacked the markup entry and the landing-page/JSON path was taken.
	 */
	public boolean fallbackUsed;

	public String landingPage;

	public String appName;

	public String videoLink;

	/**
	 * Set when decoding produced text starting with the XML declaration; decodeFailed marks any
	 * other outcome of the markup path, and either flag makes getAdObject return decodedAdm.
	 */
	public boolean xmlValid;

	public boolean decodeFailed;

	public String description;

	public ChartboostAdData(AdNetworkConfig4 adConfig) {
		this.adConfig = adConfig;
	}

	@Override
	public void setReference(WeakReference reference) {
		// Runs only for a live referent while no creative id is known, so once an extraction has
		// set creativeId, repeated calls do nothing until reset().
		if (reference.get() != null && (creativeId == null || creativeId.isEmpty())) {
			// Without the Chartboost Ad class at runtime the reflection below cannot run, so
			// extraction stops with a warning.
			if (!CommonUtils.isClassAvailable("com.chartboost.sdk.ads.Ad")) {
				Logger.logWarning("Chartboost class[com.chartboost.sdk.ads.Ad] does not exists, so can not continue working on chartboost!", true);
				return;
			}
			try {
				Ad ad = ReflectionUtils.findObject(AdObjectType.CHARTBOOST_FULL_SCREEN_AD, Ad.class, reference.get(), adConfig.getAdObjConfig().getMd());
				if (ad == null) {
					Logger.logWarning("Can not extract Chartboost Ad, so can not continue working on chartboost!", true);
					return;
				}
				ReflectionResult<String> data = fetchAdData(AdObjectType.CHARTBOOST_FULL_SCREEN_DATA, ad);
				if (data == null) {
					Logger.logWarning("Chartboost data is empty so can not continue working on Chartboost!", true);
					return;
				}
				// The map is the parent object of the matched result, not the matched value
				// itself.
				Map dataMap = (Map) data.getParent();
				if (dataMap == null || dataMap.isEmpty()) {
					Logger.logWarning("Chartboost data map is empty or null, so can not continue working on Chartboost!", true);
					return;
				}

				if (dataMap.containsKey("{% adm %}")) {
					String adm = (String) dataMap.get("{% adm %}");
					if (adm == null || adm.isEmpty()) {
						Logger.logWarning("Chartboost Ad content is empty, can not continue working on chartboost", true);
						return;
					}

					String encoding = (String) dataMap.get("{% encoding %}");
					// The encoding entry may be absent; a null is passed to decodeContent as is.
					decodedAdm = ChartboostDataExtractor.INSTANCE.decodeContent(encoding, adm);

					if (!TextUtils.isEmpty(decodedAdm) && decodedAdm.startsWith("<?xml")) {
						this.xmlValid = true;
					} else {
						decodeFailed = true;
						Logger.logWarning("Chartboost tag is empty after decoding!", true);
					}

				} else {
					fallbackUsed = true;
					extractLandingPage(data, ad);
				}

				// These entries are read on both paths, and missing keys give null; a non-string
				// value throws ClassCastException, which the catch below logs.
				impressionId = (String) dataMap.get("{% impression_id %}");
				this.creativeId = (String) dataMap.get("{% crid %}");
				appName = (String) dataMap.get("{% app_name %}");
				videoLink = (String) dataMap.get("{% video_link %}");
				description = (String) dataMap.get("{% description %}");

				// The JSON is built only after the fields above are read, so it carries the
				// impression, creative, app, video and description values as well as the landing
				// page.
				if (fallbackUsed) {
					buildJsonPayload();
				}

			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	@Override
	public Object getAdObject() {
		// Returns the decoded string whenever the markup path ran, even if it did not decode to
		// XML; otherwise returns the JSON, which is null until buildJsonPayload runs.
		return (xmlValid || decodeFailed) ? decodedAdm : json;
	}

	public final void buildJsonPayload() {
		json = new JSONObject();
		try {
			json.put("landingPage", landingPage);
			json.put("video_link", videoLink);
			json.put("creativeId", creativeId);
			json.put("impressionId", impressionId);
			json.put("description", description);
			json.put("appName", appName);
		} catch (JSONException e) {
			Logger.logException(e);
		}
	}

	public AdCreativeType getAdType() {
		// Any non-empty video link marks the creative as video; no other type is detected.
		return TextUtils.isEmpty(videoLink) ? AdCreativeType.UNKNOWN : AdCreativeType.VIDEO;
	}

	public String getImpressionId() {
		return impressionId;
	}

	public String getAdMarkup() {
		return decodedAdm;
	}

	public String getCreativeId() {
		return creativeId;
	}

	public String getDecodedAd() {
		return decodedAdm;
	}

	public boolean usesFallback() {
		return fallbackUsed;
	}

	public boolean isXmlDecoded() {
		return xmlValid;
	}

	public final ReflectionResult<String> fetchAdData(AdObjectType type, Object target) {
		RefStringConfigAdNetworksDetails networkConfig = adConfig.getDataConfig();
		return ObjectSearch.findMatch(type, target, networkConfig.getKey(), networkConfig.getMd());
	}

	public final void extractLandingPage(ReflectionResult<String> data, Object target) {
		try {
			RefStringConfigAdNetworksDetails config = adConfig.getLandingPageConfig();
			// Without a path in the first result, the data is searched again under the UNCACHEABLE
			// type before the landing-page object is looked up.
			if (data.getPath() == null || data.getPath().isEmpty()) {
				data = fetchAdData(AdObjectType.UNCACHEABLE, target);
				if (data == null) {
					Logger.logWarning("Chartboost json, can not extract Ad Data without path, so can not extract landing page!", true);
					return;
				}
			}
			Object adData = data.findObject(target, config.getMd());
			if (adData == null) {
				Logger.logWarning("Chartboost json, can not get Ad Data Object, so can not extract landing page for Json!", true);
			} else {
				String content = adData.toString();
				if (content.isEmpty()) {
					Logger.logWarning("Chartboost Ad toString() is empty, can not extract landing page!", true);
					return;
				}
				// The regex comes from configuration and is compiled on every call.
				Pattern pattern = Pattern.compile(config.getReg());
				Matcher matcher = pattern.matcher(content);
				if (matcher.find()) {
					landingPage = matcher.group();
					// Drops the match's last character and every "link=" in it, so a match
					// "link=abc;" becomes "abc".
					landingPage = landingPage.substring(0, landingPage.length() - 1).replace("link=", "");
				} else {
					Logger.logWarning("Chartboost JSON, can not extract landing page with regex[regex] !!!", true);
				}
			}
		} catch (Exception e) {
			// Any failure, including a bad regex, is logged as a warning and leaves landingPage as
			// it was.
			Logger.logWarning("Problem occurred while was extracting Chartboost Json landing page! " + e, true);
		}
	}

	/**
	 * Clearing creativeId re-enables extraction in setReference; landingPage and the three flags
	 * are not touched here.
	 */
	public void reset() {
		json = null;
		decodedAdm = null;
		creativeId = null;
		impressionId = null;
		videoLink = null;
		description = null;
		appName = null;
	}

	public void onResume() {

	}

}
