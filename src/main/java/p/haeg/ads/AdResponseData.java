/*
 * Builds metadata for one ad from a weakly held ad object and keeps it until reset. setReference
 * turns the ad object into a JSON payload using the context's config for this SDK and format. It
 * then fills the publisher content, creative id and impression id from that payload. getAdObject
 * returns the JSON itself.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AdResponseData implements AdReferenceHolder<Object> {

    public final AdContext2 adContext;
    public final AdSdk sdk;
    public final AdFormat format;
    public final AdObjectType adType;
    public String impressionId;
    public JSONObject metaInfo;
    public String pubContent;
    public String creativeId;

    public AdResponseData(AdContext2 adContext, AdSdk sdk, AdFormat format, AdObjectType adType) {

        this.adContext = adContext;
        this.sdk = sdk;
        this.format = format;
        this.adType = adType;
    }

    @Override
    public void setReference(WeakReference<Object> adObjectRef) {
        // The payload is built at most once; later references are ignored until reset clears
        // metaInfo.
        if (metaInfo != null) {
            return;
        }
        metaInfo = AdPayloadBuilder.buildJson(
                adType,
                adObjectRef.get(),
                adContext.getConfig().getMe(),
                adContext.getConfig().getKeys(),
                adContext.getConfig().getActualMd(sdk, format));

        // A null payload leaves every field as it was, which is null after reset.
        if (metaInfo == null) {
            return;
        }

        // optString yields "" for a missing key, so a payload without these keys gives empty
        // strings, not null.
        pubContent = metaInfo.optString("pubContent");
        parseMetaInfo(metaInfo.optJSONObject("metaInfo"), metaInfo.optString("creativeId"));
        impressionId = metaInfo.optString("impressionId");
    }

    @Override
    public Object getAdObject() {
        return metaInfo;
    }

    public void reset() {
        metaInfo = null;
        impressionId = null;
        creativeId = null;
        pubContent = null;
    }

    public void release() {

    }

    public String getImpressionId() {
        return impressionId;
    }

    public String getPubContent() {
        return pubContent;
    }

    public String getCreativeId() {
        return creativeId;
    }

    /**
     * creativeId is first set to the top-level value and is replaced only by a non-empty macro
     * under metaInfo.omsdkInfo.macros. "#CREATIVE_ID" is tried first, then "$CREATIVE_ID".
     * Example: {"#CREATIVE_ID":"","$CREATIVE_ID":"abc"} gives "abc"; if neither is present, the
     * top-level value stays.
     */
    public final void parseMetaInfo(JSONObject jsonObject, String creative) {
        creativeId = creative;
        if (jsonObject == null) {
            return;
        }

        JSONObject omsdkInfo = jsonObject.optJSONObject("omsdkInfo");
        if (omsdkInfo == null) {
            return;
        }

        JSONObject macros = omsdkInfo.optJSONObject("macros");
        if (macros == null) {
            return;
        }

        String creativeIdFromMacros = macros.optString("#CREATIVE_ID");
        if (TextUtils.isEmpty(creativeIdFromMacros)) {
            creativeIdFromMacros = macros.optString("$CREATIVE_ID");
            if (TextUtils.isEmpty(creativeIdFromMacros)) {
                return;
            }
        }

        this.creativeId = creativeIdFromMacros;
    }
}
