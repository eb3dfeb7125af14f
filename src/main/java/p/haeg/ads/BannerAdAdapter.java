/*
 * Adapts a weakly held banner ad to the status-adapter interface, with the ad SDK fixed to ADMOB
 * and most queries answered from adInfo. Ad content is built from the JSON config and cached in
 * jsonValue. The creative id is cached in extractedId: it comes from adInfo when that is
 * non-empty, and otherwise from the view through the config's extractor and regex. onAdLoaded
 * clears and refills both caches. release sets adInfo to null, so the adInfo-backed getters have
 * to run before it.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BannerAdAdapter extends AbstractStatusAdapter {

    /**
     * Weak, so the adapter does not keep the ad alive; once the ad is collected, get() returns
     * null and buildJson receives null.
     */
    public final WeakReference<Object> adRef;
    public final AdMobBannerConfig config;
    public String jsonValue;
    public String extractedId;
    public AdInfo2 adInfo;

    public BannerAdAdapter(Object ad, AdInfo2 adInfo, AdMobBannerConfig config) {
        adRef = new WeakReference<>(ad);
        this.adInfo = adInfo;
        this.config = config;
        init();
    }

    public final void init() {
    }

    @Override
    public String getAdContent() {
        // Null and empty both count as not cached, so a payload that resolved to an empty string
        // is rebuilt on every call.
        if (!TextUtils.isEmpty(jsonValue)) {
            return jsonValue;
        }

        JSONObject adData = AdPayloadBuilder.buildJson(AdObjectType.ADMOB_BANNER_JSON, adRef.get(),
                config.getJsonConfig().getMe(),
                config.getJsonConfig().getKeys(),
                config.getJsonConfig().getActualMd(adInfo.getSdk(), AdFormat.BANNER));

        if (adData != null) {
            // Only the field named by the config's value key is kept; when that key is absent, the
            // null fallback leaves jsonValue null.
            jsonValue = adData.optString(config.getJsonConfig().getValue(), null);
            return jsonValue;
        }

        // Nothing is cached when the builder returns no object, so the next call tries again.
        return null;
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Override
    public ViewGroup getContainerView() {
        // Checks the ad held by adInfo rather than adRef; an ad that is not a ViewGroup yields
        // null.
        return adInfo.getAd() instanceof ViewGroup ? (ViewGroup) adInfo.getAd() : null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADMOB;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adInfo.getSize(AdFormat.BANNER);
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return null;
    }

    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @Override
    public void bindActivity(Activity activity) {

    }

    @Override
    public void unbind() {

    }

    @Override
    public void onAdLoaded(Object view) {
        // Clearing first makes getAdContent rebuild for the new ad instead of returning the
        // previous ad's payload.
        jsonValue = null;
        getAdContent();
        // An id from adInfo takes priority, because getCreativeId returns it without a config
        // lookup when it is non-empty.
        extractedId = adInfo.matchSdk(getMediationSdk(), getAdSdk());
        if (view != null) {
            getCreativeId(view);
        }
    }

    @Override
    public void clearAdState() {

    }

    @Override
    public void release() {
        // Only a ViewGroup ad has its hierarchy listener removed and its reference cleared; any
        // other ad object keeps its weak reference.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
            adRef.clear();
        }
        extractedId = null;
        jsonValue = null;
        adInfo.clearReferences();
        adInfo = null;
    }

    @Override
    public String getCreativeId(Object view) {
        if (!TextUtils.isEmpty(extractedId)) {
            return extractedId;
        }

        String value = config.extractCreativeValue(view, getMediationSdk(), AdFormat.BANNER);
        if (value != null) {
            // A failed match stores null, so a later call extracts again.
            extractedId = extractId(value);
        }

        return extractedId;
    }

    /**
     * Compiles the config's pattern on every call and returns the text between the first and
     * second '=' of the first match: a match of "id=abc123" gives "abc123". No match gives null.
     */
    public final String extractId(String data) {
        String reg = config.getDetails().getReg();

        Pattern pattern = Pattern.compile(reg);

        Matcher matcher = pattern.matcher(data);

        if (matcher.find()) {
            if (matcher.group(0) != null) {
                return matcher.group(0).split("=")[1];
            }
        }

        return null;
    }
    @Override
    public String getAdUnitIdOverride() {
        return adInfo.getAdUnitIdOverride();
    }

    @Override
    public String getVastContent() {
        return null;
    }
}
