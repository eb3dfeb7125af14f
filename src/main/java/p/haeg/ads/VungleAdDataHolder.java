/*
 * Finds the Vungle Advertisement for one placement inside a loaded ad object and exposes it as
 * JSON through the ad-reference interface. setReference searches the referenced object by
 * reflection and keeps the first Advertisement whose placement id equals the stored one,
 * converting it to JSON. Once found, later calls return at once until reset clears it. getAdId and
 * getCreativeId run that search on the object they are given, then read from the kept
 * advertisement.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Collection;

import org.json.JSONObject;

public class VungleAdDataHolder implements AdReferenceHolder {

    public final AdNetworkConfig4 config;
    public com.vungle.warren.model.Advertisement advertisement = null;
    public JSONObject json = null;
    public final AdSdk sdk;
    public final AdObjectType type;
    public final AdFormat format;
    public final String placementId;

    public VungleAdDataHolder(AdNetworkConfig4 config, AdSdk sdk, AdFormat format, AdObjectType keys, String placementId) {
        this.config = config;
        this.sdk = sdk;
        this.format = format;
        this.type = keys;
        // A null placement id becomes empty, so the equality check below never gets a null
        // argument; an advertisement whose own placement id is null never matches.
        this.placementId = placementId == null ? "" : placementId;
    }

    @Override
    public void setReference(WeakReference reference) {
        // The search also stops when the Vungle class can't be found, so the direct references to
        // it below are reached only when it is available.
        if (advertisement != null || !CommonUtils.isClassAvailable("com.vungle.warren.model.Advertisement")) {
            return;
        }
        // The config's md value is passed to the search unchanged.
        Collection<com.vungle.warren.model.Advertisement> items = ReflectionUtils.findInstances(com.vungle.warren.model.Advertisement.class, reference.get(), config.getAdObjConfig().getMd().intValue());
        for (com.vungle.warren.model.Advertisement advertisement : items) {
            String ppid = advertisement.getPlacementId();
            // Only the first match is kept. When none matches, advertisement and json stay as they
            // were.
            if (ppid != null && ppid.equals(placementId)) {
                this.advertisement = advertisement;
                json = JsonUtils.toJsonObject(advertisement);
                break;
            }
        }
    }

    public String getAdId(Object obj) {
        setReference(new WeakReference<>(obj));
        // Null when no matching advertisement has been found.
        return advertisement != null ? advertisement.getId() : null;
    }

    @Override
    public Object getAdObject() {
        return json;
    }

    public AdCreativeType getMediaType() {
        return hasVideo() ? AdCreativeType.VIDEO : AdCreativeType.UNKNOWN;
    }

    /**
     * Video means a non-empty videoUrl in the converted JSON; having no JSON yet counts as no
     * video.
     */
    public boolean hasVideo() {
        if (json == null)
            return false;
        String videoUrl = json.optString("videoUrl", "");
        return !TextUtils.isEmpty(videoUrl);
    }

    public String getCreativeId(Object obj) {
        setReference(new WeakReference<>(obj));
        return advertisement != null ? advertisement.getCreativeId() : null;
    }

    /**
     * Only the advertisement is cleared, so json and getAdObject keep the last match until a new
     * search finds another.
     */
    public void reset() {
        advertisement = null;
    }

    public void release() {

    }
}
