/*
 * Holds the campaign data of one Mintegral ad. setReference builds a JSON object from the
 * referenced ad using the config's data entry, then copies six string fields out of it for the
 * getters. getCreativeType reports a video only when a video URL was found. The data is built at
 * most once, until reset() nulls every field.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Finds a Mintegral ad's campaign JSON by reflection, as the config's "data" entry says, and reads
 * the creative id, request id, unit id, HTML, VAST and video URL from it. The JSON is built once
 * per ad; reset() lets the next setReference build it again.
 */
public class MintegralAdDataHolder implements AdReferenceHolder<Object> {

    public final ConfigBase config;
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public final AdObjectType adObjectType;
    public JSONObject data;
    public String creativeId;
    public String impressionId;
    public String adUnitId;
    public String adMarkup;
    public String xml;
    public String videoUrl;

    public MintegralAdDataHolder(ConfigBase config, AdSdk adSdk, AdFormat adFormat, AdObjectType adObjectType) {
        this.config = config;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.adObjectType = adObjectType;
    }

    @Override
    public void setReference(WeakReference<Object> reference) {
        if (data != null) {
            return;
        }
        RefJsonConfigAdNetworksDetails dataConfig = config.getDataConfig();
        // If the builder returns null, data stays null and the next setReference call tries the
        // build again.
        data = AdPayloadBuilder.buildJson(adObjectType, reference.get(), dataConfig.getMe(), dataConfig.getKeys(), dataConfig.getActualMd(adSdk, adFormat));
        if (data == null) {
            return;
        }
        // optString returns "" for absent keys, so once data is built these fields are never null,
        // though any of them may be empty.
        creativeId = data.optString("creative_id");
        impressionId = data.optString("request_id");
        adUnitId = data.optString("unit_id");
        adMarkup = data.optString("ad_html");
        xml = data.optString("vast_xml");
        videoUrl = data.optString("video_url");
    }

    @Override
    public Object getAdObject() {
        return data;
    }

    public void reset() {
        data = null;
        creativeId = null;
        impressionId = null;
        adUnitId = null;
        adMarkup = null;
        xml = null;
        videoUrl = null;
    }

    public void release() {

    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getImpressionId() {
        return impressionId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdMarkup() {
        return adMarkup;
    }

    public String getXml() {
        return xml;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public AdCreativeType getCreativeType() {
        // A null or empty URL gives UNKNOWN. For example, a campaign whose video_url is "" reads
        // as UNKNOWN, and "x.mp4" reads as VIDEO.
        return TextUtils.isEmpty(videoUrl) ? AdCreativeType.UNKNOWN : AdCreativeType.VIDEO;
    }
}
