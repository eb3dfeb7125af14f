/*
 * Pulls an AppLovin ad's response JSON out of a loaded ad object by reflection and exposes its
 * creative id, HTML, VAST XML and video status. setReference does all the work once: it locates an
 * AppLovinAdBase, builds the JSON with the config's keys and checks the zone against the required
 * id. It then scans the ads array and, when needed, searches the ad object for a real video URL.
 * The getters read the fields it sets, and clearAd empties them so that a later setReference can
 * accept a new response.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.impl.sdk.AppLovinAdBase;
import com.google.ads.mediation.applovin.AppLovinMediationAdapter;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdPayload implements AdReferenceHolder {

    public final AdNetworkConfigBase adBase;
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    /**
     * baseType locates the AppLovinAdBase, payloadType builds the JSON, and videoType finds the
     * video URL.
     */
    public final AdObjectType baseType;
    public final AdObjectType payloadType;
    public final AdObjectType videoType;
    /**
     * When non-empty, a response is kept only if its zone key matches this value, ignoring case.
     */
    public final String requiredAdId;

    /**
     * Non-null means a response was accepted; setReference then ignores further calls until
     * clearAd.
     */
    public JSONObject adResponse;
    public JSONObject adObject;
    public boolean isVideo;

    public String adId;
    public String html;
    public String xml;

    public AdPayload(AdNetworkConfigBase adBase, AdSdk adSdk, AdFormat adFormat, AdObjectType baseType, AdObjectType payloadType, AdObjectType videoType, String requiredAdId) {
        this.adBase = adBase;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.baseType = baseType;
        this.payloadType = payloadType;
        this.videoType = videoType;
        this.isVideo = false;
        this.requiredAdId = requiredAdId;
    }

    @Override
    public void setReference(WeakReference loadedAd) {
        if (adResponse != null) {
            return;
        }
        // Checked by class name first, so the AppLovin type checks below run only when that SDK is
        // on the classpath.
        if (!CommonUtils.isClassAvailable("com.applovin.impl.sdk.AppLovinAdBase")) {
            return;
        }

        Object finalObj = loadedAd.get();
        // A wrapping object is searched for an AppLovinAdBase; if none is found, the original
        // object is used.
        if (!(loadedAd.get() instanceof AppLovinAdBase)) {
            AppLovinAdBase baseObject = ReflectionUtils.findObject(this.baseType, AppLovinAdBase.class, loadedAd.get(), adBase.getCoreConfig().getActualMd(adSdk, adFormat));
            finalObj = baseObject != null ? baseObject : finalObj;
        }
        JSONObject adResponse = AdPayloadBuilder.buildJson(payloadType, finalObj, this.adBase.getRawConfig().getMe(), this.adBase.getRawConfig().getKeys(), this.adBase.getRawConfig().getActualMd(adSdk, adFormat));
        // A null JSON leaves every field unchanged.
        if (adResponse != null) {
            // Unless loaded through the AppLovin mediation adapter, skip responses whose zone key differs from the required id
            if (!CommonUtils.isClassAvailable("com.google.ads.mediation.applovin.AppLovinMediationAdapter") || !(loadedAd.get() instanceof AppLovinMediationAdapter)) {
                // An empty required id accepts any zone.
                if (!TextUtils.isEmpty(requiredAdId)) {
                    String asnZoneKey = AdNetworkUtils.INSTANCE.buildZoneKey(adResponse);
                    if (!asnZoneKey.equalsIgnoreCase(requiredAdId)) {
                        return;
                    }
                }
            }

            // The response is stored before parsing, so a parse error below still leaves it
            // accepted.
            this.isVideo = false;
            this.adResponse = adResponse;

            try {
                JSONArray ads = this.adResponse.getJSONArray("ads");
                String videoUrl = null;
                // adId, html and xml are overwritten for each entry, so after the loop they hold
                // the last entry's values.
                for (int i = 0; i < ads.length(); i++) {
                    var profibbAdxObject = ads.getJSONObject(i);
                    adId = profibbAdxObject.optString("ad_id");
                    html = profibbAdxObject.optString("html");
                    xml = profibbAdxObject.optString("xml");
                    videoUrl = profibbAdxObject.optString("video");

                    // A remote video URL is written onto the first entry, not the current one.
                    // isVideo is set only when the current entry has no xml, and clearing videoUrl
                    // skips the lookup below.
                    if (!TextUtils.isEmpty(videoUrl) && !videoUrl.startsWith("file")) {
                        // just adding fallback video
                        this.adResponse.optJSONArray("ads").getJSONObject(0).put("video_real_url", videoUrl);
                        this.isVideo = TextUtils.isEmpty(xml);
                        this.adObject = this.adResponse.optJSONArray("ads").getJSONObject(0);
                        videoUrl = null;
                    }
                }

                // Look up the real video url when there is no xml and only a local video path was found
                if (this.adResponse != null && TextUtils.isEmpty(xml) && !TextUtils.isEmpty(videoUrl)) {
                    // Example: a last path segment of 7_webm gives type webm; with no underscore,
                    // the type stays mp4.
                    var splitVideoUrl = videoUrl.split("/");
                    String videoType = "mp4"; // fallback
                    var uid = splitVideoUrl[splitVideoUrl.length - 1];
                    var underscoreIndex = uid.indexOf("_");
                    if (underscoreIndex != -1) {
                        videoType = splitVideoUrl[splitVideoUrl.length - 1].substring(underscoreIndex + 1);
                    }
                    // Searches the ad object up to depth 8 for a string matching the type; only a
                    // result starting with http is used.
                    ReflectionResult<String> reflectionResult = ObjectSearch.findMatch(this.videoType, finalObj, videoType, 8);
                    if (!(reflectionResult == null || reflectionResult.getObject() == null) && reflectionResult.getObject().startsWith("http")) {
                        this.adResponse.optJSONArray("ads").getJSONObject(0).put("video_real_url", reflectionResult.getObject());
                        this.isVideo = true;
                        this.adObject = this.adResponse.optJSONArray("ads").getJSONObject(0);
                    }
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object getAdObject() {
        return adObject;
    }

    /**
     * Only VIDEO or UNKNOWN; nothing here yields another type.
     */
    public AdCreativeType getAdType() {
        return isVideo ? AdCreativeType.VIDEO : AdCreativeType.UNKNOWN;
    }

    public String getHtml() {
        return html;
    }

    public String getXml() {
        return xml;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public String getCreativeId() {
        return adId;
    }

    public boolean hasXml() {
        return !TextUtils.isEmpty(getXml());
    }

    /**
     * isVideo is left as is; the next accepted response resets it.
     */
    public void clearAd() {
        this.adResponse = null;
        this.adObject = null;
        this.adId = null;
        this.html = null;
        this.xml = null;
    }

    public void release() {

    }
}
