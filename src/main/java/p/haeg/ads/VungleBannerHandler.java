/*
 * Finds the Vungle Advertisement behind a banner by reflection and exposes it as JSON.
 * setReference searches the referenced object, or the first child of a non-empty ViewGroup, keeps
 * the first Advertisement whose placement id matches, converts it to JSON and classifies it by its
 * cacheable assets. The result stays cached until reset, and the id getters run the search first.
 */
package p.haeg.ads;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.warren.model.Advertisement;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VungleBannerHandler implements AdReferenceHolder<Object> {

	public final VungleAdHolder adHolder;
	public final AdSdk sdk;
	public final String placementId;
	public Advertisement advertisement = null;
	public JSONObject advertisementJson = null;
	public String cachedCreativeId = null;
	public AdType adFormat = AdType.NATIVE_BANNER_AD;

	public VungleBannerHandler(VungleAdHolder adHolder, AdSdk sdk, String placementId) {
		this.adHolder = adHolder;
		this.sdk = sdk;
		// A null placement id is stored as empty, so the match compares against an empty id.
		this.placementId = placementId == null ? "" : placementId;
	}

	@Override
	public void setReference(WeakReference<Object> ref) {
		// Without the Vungle class on the classpath nothing is searched.
		if (!CommonUtils.isClassAvailable("com.vungle.warren.model.Advertisement")) {
			return;
		}
		// Once found, the Advertisement is reused and later calls skip the search until reset.
		if (advertisement == null) {
			Object ad = ref.get();
			RefGenericConfigAdNetworksDetails genericConfig = adHolder.getGenericConfig();
			Integer md = genericConfig.getActualMd(sdk, AdFormat.BANNER);

			// A banner container is searched through its first child view.
			if (ref.get() instanceof ViewGroup && ((ViewGroup) ref.get()).getChildCount() > 0) {
				ad = ((ViewGroup) ref.get()).getChildAt(0);
				// A child search uses the epdpc config's depth instead of the generic one.
				md = adHolder.getEpdpcConfig().getActualMd(sdk, AdFormat.BANNER);
			}

			for (Object candidate : ReflectionUtils.findInstances(Advertisement.class, ad, md.intValue())) {
				Advertisement adv = (Advertisement) candidate;
				if (adv.getPlacementId() != null && adv.getPlacementId().equals(placementId)) {
					advertisement = adv;
					advertisementJson = JsonUtils.toJsonObject(advertisement);
					try {
						if (advertisementJson.optJSONObject("cacheableAssets") != null) {
							JSONObject assets = advertisementJson.optJSONObject("cacheableAssets");
							// The first present key wins: MAIN_VIDEO marks a video ad and adds no
							// image; otherwise "ah_image" takes the "first" value of
							// BANNER_IMAGE_8_1, then BANNER_IMAGE_6_1, then APP_ICON. Example:
							// with 6_1 and APP_ICON both present, the 6_1 value is used.
							if (assets.optJSONObject("MAIN_VIDEO") != null) {
								adFormat = AdType.UNIFIED_NATIVE_AD_WITH_VIDEO;
							} else if (assets.optJSONObject("BANNER_IMAGE_8_1") != null) {
								advertisementJson.put("ah_image", assets.optJSONObject("BANNER_IMAGE_8_1").optString("first", ""));
							} else if (assets.optJSONObject("BANNER_IMAGE_6_1") != null) {
								advertisementJson.put("ah_image", assets.optJSONObject("BANNER_IMAGE_6_1").optString("first", ""));
							} else if (assets.optJSONObject("APP_ICON") != null) {
								advertisementJson.put("ah_image", assets.optJSONObject("APP_ICON").optString("first", ""));
							}
						}
					} catch (JSONException e) {
						Logger.logException(e);
					}
					break;
				}
			}
		}
	}

	public String getAdvertisementId(WeakReference<Object> ref) {
		setReference(ref);
		return advertisement != null ? advertisement.getId() : null;
	}

	@Override
	public Object getAdObject() {
		return advertisementJson;
	}

	public String getCreativeId(WeakReference<Object> ref) {
		setReference(ref);
		// Runs the search for its effect and always returns null.
		return null;
	}

	public AdType getAdFormat() {
		return adFormat;
	}

	public String resolveCreativeId(Object object) {
		// Only a non-empty cached id is returned; null or empty triggers a fresh resolve.
		if (!TextUtils.isEmpty(cachedCreativeId)) {
			return cachedCreativeId;
		}
		setReference(new WeakReference<>(object));
		if (advertisement == null) {
			// With no Advertisement found, the creative id comes from the regex over a value the
			// holder extracts.
			cachedCreativeId = extractValue(adHolder.extractCreativeValue(object, sdk, AdFormat.BANNER));
		} else {
			cachedCreativeId = advertisement.getCreativeId();
		}
		return cachedCreativeId;
	}

	public final String extractValue(String findCreativeId) {
		if (findCreativeId == null) {
			return null;
		}
		// The pattern is compiled from the holder's details on each call; the first match is split
		// on "=" and its second part returned, so "a=b=c" gives "b".
		Matcher matcher = Pattern.compile(adHolder.getDetails().getReg()).matcher(findCreativeId);
		if (matcher.find()) {
			if (matcher.group(0) != null) {
				return matcher.group(0).split("=")[1];
			}
		}
		return null;
	}

	/**
	 * Clears the cached search and creative id so the next call searches again; adFormat keeps its
	 * value.
	 */
	public void reset() {
		advertisement = null;
		advertisementJson = null;
		cachedCreativeId = null;
	}

	public void release() {
	}
}
