/*
 * Wraps a native ad as a JSON payload built from the ad object plus details from a
 * NativeConfigHolder that AdNetworkManager returns for FACEBOOK and NATIVE. The holder is fetched
 * at construction and again by refresh. setReference builds the payload, the getters read it with
 * null checks, and clearPayload drops it.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookNativeAd implements AdReferenceHolder {

    public final AdSdk sdk;
    public final AdFormat format;
    public final AdObjectType adObjectType;
    public NativeConfigHolder facebookNativeAd;
    public JSONObject adPayload;

    public FacebookNativeAd(AdSdk sdk, AdFormat format, AdObjectType adObjectType) {
        this.sdk = sdk;
        this.format = format;
        this.adObjectType = adObjectType;
        loadFacebookAd();
    }


    @Override
    public void setReference(WeakReference weakReference) {
        // A cleared reference returns early and leaves any previous payload in place.
        if (weakReference.get() == null) {
            return;
        }
        // Needs facebookNativeAd to be non-null; it is whatever the manager returned at the last
        // load.
        adPayload = AdPayloadBuilder.buildJson(adObjectType, weakReference.get(), facebookNativeAd.getDetails().getMe(),
                facebookNativeAd.getDetails().getKeys(), facebookNativeAd.getDetails().getActualMd(sdk, format));
    }

    @Override
    public Object getAdObject() {
        return adPayload;
    }


    /**
     * VIDEO only when the payload has a non-empty video_url; no payload, or a missing or empty
     * URL, gives UNKNOWN.
     */
    public AdCreativeType getMediaType() {
        if (adPayload == null) return AdCreativeType.UNKNOWN;
        final String videoUrl = adPayload.optString("video_url", "");
        if (videoUrl.isEmpty()) {
            return AdCreativeType.UNKNOWN;
        }
        return AdCreativeType.VIDEO;
    }

    public String getRequestId() {
        return adPayload != null ? adPayload.optString("request_id") : null;
    }

    public final void loadFacebookAd() {
        facebookNativeAd = (NativeConfigHolder) AdNetworkManager.getInstance().getAdObject(AdSdk.FACEBOOK, AdFormat.NATIVE);
    }

    public void refresh() {
        loadFacebookAd();
    }

    public String getCreativeId() {
        // Uses a null fallback, so a missing ct key returns null, unlike getRequestId, whose
        // optString returns an empty string for a missing key.
        return adPayload != null ? adPayload.optString("ct", null) : null;
    }

    public void clearPayload() {
        adPayload = null;
    }
}
