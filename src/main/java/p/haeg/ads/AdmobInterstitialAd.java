/*
 * Wraps an interstitial ad object behind a weak reference and pulls its ad content and creative id
 * out of it, using patterns from an AdMobInterstitialConfig. onAdLoaded drops the cached content,
 * rebuilds it through getAdContent and asks AdInfo2 for a matched id. When that id is empty,
 * getCreativeId falls back to extracting one from the ad object with the configured regex. Both
 * values stay cached in fields until release clears them and tells AdInfo2 to clear its
 * references. The identity and size getters delegate to the AdInfo2 passed in.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AdmobInterstitialAd extends WeakAdContainer {
    public final AdInfo2 adNetworkInfo;
    public final AdMobInterstitialConfig patternConfig;

    /**
     * Creative id cache. It is set by matchSdk in onAdLoaded or by the regex fallback in
     * getCreativeId; an empty value means that no id has been found yet.
     */
    public String resolvedId;
    public String cachedValue;

    public AdmobInterstitialAd(Object adObject, AdInfo2 adNetworkInfo, AdMobInterstitialConfig configHolder) {
        setViewRef(new WeakReference<>(adObject));
        this.adNetworkInfo = adNetworkInfo;
        this.patternConfig = configHolder;
        setup();
    }

    public final void setup() {
    }
    @Override
    public void clearAdState() {
    }

    @Override
    public void onAdLoaded(Object ad) {
        // Cleared first so getAdContent rebuilds the content from the newly loaded ad instead of
        // returning the value from an earlier load.
        cachedValue = null;
        getAdContent();
        // This overwrites any id found earlier. If matchSdk returns null or an empty string,
        // getCreativeId later tries the regex route.
        resolvedId = adNetworkInfo.matchSdk(getMediationSdk(), getAdSdk());
    }

    @Override
    public void release() {
        super.release();
        resolvedId = null;
        cachedValue = null;
        adNetworkInfo.clearReferences();
    }

    @Override
    public String getAdContent() {
        // Null and empty are treated alike, so an empty result is rebuilt on every call.
        if (!TextUtils.isEmpty(cachedValue)) {
            return cachedValue;
        }
        JSONObject json = AdPayloadBuilder.buildJson(AdObjectType.ADMOB_INTERSTITIAL_JSON, getView(), patternConfig.getJsonConfig().getMe(), patternConfig.getJsonConfig().getKeys(), patternConfig.getJsonConfig().getActualMd(adNetworkInfo.getAdSdk(), AdFormat.INTERSTITIAL));
        if (json == null) {
            return null;
        }
        // Because the fallback is null, cachedValue stays null when the configured field is
        // absent, and the next call builds the JSON again.
        cachedValue = json.optString(patternConfig.getJsonConfig().getValue(), null);
        return cachedValue;
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return null;
    }

    @Override
    public String getAdUnitId() {
        return adNetworkInfo.getPlacementId();
    }

    @Override
    public String getAdUnitIdOverride() {
        return adNetworkInfo.getAdUnitIdOverride();
    }

    @Override
    public AdSdk getAdSdk() {
        // The network the router resolved: AdMob, or GAM, whose interstitials this handles too.
        return adNetworkInfo.getSdk();
    }

    @Override
    public String getVastContent() {
        return null;
    }

    @Override
    public String getCreativeId(Object obj) {
        if (!TextUtils.isEmpty(resolvedId)) {
            return resolvedId;
        }
        // The held ad object is preferred; the argument is used only after the weak reference has
        // been cleared.
        Object context = (getView() != null) ? getView() : obj;
        String idString = patternConfig.extractCreativeValue(context, getMediationSdk(), AdFormat.INTERSTITIAL);
        if (null != idString) {
            resolvedId = extractByRegex(idString);
        }
        return resolvedId;
    }

    /**
     * Returns the text between the first and second '=' of the first regex match. For example, a
     * match "k=v" gives "v", and "a=b=c" gives "b". The loop repeats the same search on the same
     * input up to eleven times (attempts 0 to 10) before returning null.
     */
    public final String extractByRegex(String sourceInfo) {
        // The configured regex is compiled again on every call.
        Pattern pattern = Pattern.compile(patternConfig.getDetails().getReg());
        int attempts = 0;
        while (attempts <= 10) {
            Matcher probe = pattern.matcher(sourceInfo);
            if (!probe.find()) {
                attempts++;
                continue;
            }
            Matcher localMatcher = pattern.matcher(sourceInfo);
            if (localMatcher.find()) {
                String split = localMatcher.group(0);
                return split != null ? split.split("=")[1] : null;
            }
            return null;
        }
        return null;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adNetworkInfo.getSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adNetworkInfo.getAdSdk();
    }

    @Override
    public String getPlacementId() {
        return adNetworkInfo.getPlacementId();
    }
}
