/*
 * Carries what is known about one loaded ad: the SDK and format given at construction, a weak
 * reference to the ad object, the placement and creative ids, and optional extras, bundle and
 * size. Routers fill in the ad unit id, override values, buyer network and extras after
 * construction through the setters. Readers then ask for resolved values: getSdk prefers the
 * override, and getExtraOrDefault falls back from the bundle to the ad unit id and then to the
 * placement id. clearReferences drops the ad and the per-load data while keeping the identity
 * fields.
 */
package p.haeg.ads;

import android.os.Bundle;
import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdInfo2 {

    public final AdFormat adFormat;
    public final AdSdk adSdk;
    public final String placementId;
    /**
     * Weak, so holding this info never keeps the ad object alive; getAd returns null once it has
     * been collected or cleared.
     */
    public final WeakReference<Object> adRef;
    public String customId;
    public Object extra;
    public String adUnitId;
    public String adUnitIdOverride;
    public AdSdk sdkOverride;
    public Map<String, Object> extras;
    public AdSizeConfig size;

    public Bundle bundle;
    public String buyerNetworkId;

    public final Double price;

    public AdInfo2(AdSdk sdk, Object ad, AdFormat adFormat) {
        this(sdk, ad, adFormat, null, null, null);
    }

    public AdInfo2(AdSdk sdk, Object ad, AdFormat adFormat, String placementId) {
        this(sdk, ad, adFormat, placementId, null, null);
    }

    public AdInfo2(AdSdk sdk, Object ad, AdFormat adFormat, String placementId, String customId, Double price) {
        this.adSdk = sdk;
        this.adRef = new WeakReference<>(ad);
        this.adFormat = adFormat;
        // A null placement id is stored as an empty string, so getPlacementId never returns null,
        // and neither does the last fallback of getExtraOrDefault.
        this.placementId = placementId == null ? "" : placementId;
        this.customId = customId;
        this.price = price;
    }

    /**
     * The network that served the ad, set by the router once it is resolved.
     */
    public void setAdSdk(AdSdk sdkOverride) {
        this.sdkOverride = sdkOverride;
    }

    /**
     * The serving network once the router has set it, else the SDK given at construction.
     */
    public AdSdk getSdk() {
        return sdkOverride != null ? sdkOverride : adSdk;
    }

    public String getSdkName() {
        return getSdk() != null ? getSdk().getName() : null;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getCreativeId() {
        return customId;
    }

    public Object getExtra() {
        return extra;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Object getAd() {
        return adRef.get();
    }

    public AdSdk getAdSdk() {
        return adSdk;
    }

    /**
     * Set when a bidding entry marked "won" named the buyer network.
     */
    public void setBuyerNetworkId(String buyerNetworkId) {
        this.buyerNetworkId = buyerNetworkId;
    }

    /**
     * A bidding winner was found, so the serving network is taken as given rather than resolved
     * from the adapter's description.
     */
    public boolean isBiddingAd() {
        return !TextUtils.isEmpty(buyerNetworkId);
    }

    public boolean hasAdUnitIdOverride() {
        return !TextUtils.isEmpty(adUnitIdOverride);
    }

    /**
     * Drops the ad reference and the per-load strings, bundle and extras. adSdk, sdkOverride,
     * adFormat, placementId, price, size and buyerNetworkId are left as they are.
     */
    public void clearReferences() {
        if (adRef != null) {
            adRef.clear();
        }
        this.extra = null;
        this.customId = null;
        // The extras map is emptied in place rather than detached, so any caller still holding the
        // same map sees it empty too.
        if (extras != null) this.extras.clear();
        this.bundle = null;
        this.adUnitId = null;
        this.adUnitIdOverride = null;
    }


    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setAdUnitId(String adUnit) {
        this.adUnitId = adUnit;
    }

    public void setAdUnitIdOverride(String adUnitId) {
        this.adUnitIdOverride = adUnitId;
    }

    public String getAdUnitIdOverride() {
        return adUnitIdOverride;
    }

    /**
     * A size is built only when both "width" and "height" keys are present. Otherwise any size set
     * earlier stays unchanged.
     */
    public void setExtras(Map<String, Object> extras, AdFormat adFormat) {
        this.extras = extras;
        if (extras != null && extras.containsKey("width") && extras.containsKey("height")) {
            size = new AdSizeConfig(adFormat, extras.get("width"), extras.get("height"));
        }
    }

    public String matchSdk(AdSdk detectedAdSdk, AdSdk adSdk) {
        // Returns the creative id only when the two SDKs are the same enum constant. For example,
        // VUNGLE against VUNGLE gives customId, and any other pair gives null.
        return detectedAdSdk == adSdk ? customId : null;
    }

    public void setBundle(Bundle localBundle) {
        this.bundle = localBundle;
    }

    public AdSizeConfig getSize(AdFormat format) {
        // When no size is set, a new default built from the given format is returned on each call
        // and is not stored.
        if (size == null) {
            return new AdSizeConfig(format);
        } else {
            return size;
        }
    }

    public void setSize(AdSizeConfig size) {
        this.size = size;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    /**
     * Lookup order: the bundle value under key, then a non-empty ad unit id, then the placement
     * id. A null key is looked up as "".
     */
    public String getExtraOrDefault(String key) {
        if (key == null) {
            key = "";
        }

        // try to get extra
        Bundle bundle = getBundle();
        if (bundle != null) {
            Object value = bundle.get(key);
            if (value != null) {
                // A value stored under the key must be a String for this cast to succeed.
                return ((String) value);
            }
        }

        // try to get adUnitId
        if (!TextUtils.isEmpty(getAdUnitId())) {
            return getAdUnitId();
        }

        // fallback to placementId
        return getPlacementId();

    }
}
