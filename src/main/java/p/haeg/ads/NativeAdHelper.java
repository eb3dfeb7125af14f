/*
 * Builds and caches verification data for native ads. setReference turns the ad object into a
 * verification JSON once, using the GAM native config's keys and md, and records whether it
 * carries a VAST video. resolveUrl finds the underlying Google native ad, unwrapping a MAX ad by
 * reflection when needed, extracts a creative value and cuts a value out of it with the config's
 * regex. reset clears both cached results.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.mediation.MaxAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdHelper implements AdReferenceHolder<Object> {
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public JSONObject verificationJson;
    public GamNativeConfig nativeConfig;
    public String resolvedUrl;
    public boolean hasVideo;
    public final NativeReflectionIds adConfig;

    public NativeAdHelper(AdSdk adSdk, AdFormat adFormat, NativeReflectionIds adConfig) {
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        // The GAM native config is fetched from the manager at construction. refreshNativeConfig
        // fetches it again.
        loadNativeConfig();
        this.adConfig = adConfig;
    }

    @Override
    public void setReference(WeakReference<Object> objectWeakReference) {
        // Built only once, and later calls are ignored until reset clears the JSON.
        if (verificationJson != null) {
            return;
        }

        verificationJson = AdPayloadBuilder.buildJson(adConfig.getPayloadConfig(), objectWeakReference.get(), nativeConfig.getAdNetworkDetails().getMe(), nativeConfig.getAdNetworkDetails().getKeys(), nativeConfig.getAdNetworkDetails().getActualMd(adSdk, adFormat));

        if (verificationJson == null) {
            return;
        }

        try {
            // Video requires a "video" object that contains "vast_xml".
            hasVideo = verificationJson.has("video") && verificationJson.getJSONObject("video").has("vast_xml");
        } catch (JSONException ignored) {
            Logger.ignoreException(ignored);
        }
    }

    @Override
    public Object getAdObject() {
        return verificationJson;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public final void loadNativeConfig() {
        nativeConfig = (GamNativeConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.GAM, AdFormat.NATIVE);
    }

    public void refreshNativeConfig() {
        loadNativeConfig();
    }

    public String resolveUrl(Object baseAd) {
        // A non-empty cached URL is returned at once. An empty or null one is resolved again.
        if (!TextUtils.isEmpty(resolvedUrl)) {
            return resolvedUrl;
        }

        boolean isGoogleNativeAvailable = CommonUtils.isClassAvailable("com.google.android.gms.ads.nativead.NativeAd");
        boolean isGoogleCustomNativeAvailable = CommonUtils.isClassAvailable("com.google.android.gms.ads.nativead.NativeCustomFormatAd");

        // Checking that the classes exist first keeps the instanceof tests from failing when a
        // Google or MAX class is absent. Any other ad type leaves resolvedUrl unchanged.
        if ((isGoogleNativeAvailable || isGoogleCustomNativeAvailable) && ((baseAd instanceof NativeAd) || (baseAd instanceof NativeCustomFormatAd))) {
            // Handle direct Google Ad Objects
            attachResolvedAd(baseAd);
        } else if (CommonUtils.isClassAvailable("com.applovin.mediation.MaxAd") && baseAd instanceof MaxAd) {
            // Handle MAX Mediated Google ads
            Object unwrapped = unwrapNativeAd(baseAd, isGoogleNativeAvailable, isGoogleCustomNativeAvailable);
            attachResolvedAd(unwrapped);
        }

        return resolvedUrl;
    }

    public final void attachResolvedAd(Object baseAd) {
        // resolvedUrl is set only when a creative value is found. It becomes null if the regex
        // then finds no match.
        final String url = nativeConfig.extractCreativeValue(baseAd, adSdk, AdFormat.NATIVE);
        if (url != null) {
            resolvedUrl = parseUrl(url);
        }
    }

    public final Object unwrapNativeAd(Object baseAd, boolean isGoogleNativeAvailable, boolean isGoogleCustomNativeAvailable) {
        // The NativeAd path is preferred. The custom-format path is tried only when NativeAd is
        // unavailable or has no path. When nothing is found, the MAX ad itself is returned.
        if (isGoogleNativeAvailable && adConfig.getNativeAdPath() != null) {
            NativeAd nativeAd = ReflectionUtils.findObject(adConfig.getNativeAdPath(), NativeAd.class, baseAd, nativeConfig.getMd());
            if (nativeAd != null) {
                return nativeAd;
            }
        } else if (isGoogleCustomNativeAvailable && adConfig.getCustomFormatAdPath() != null) {
            NativeCustomFormatAd customNativeAd = ReflectionUtils.findObject(adConfig.getCustomFormatAdPath(), NativeCustomFormatAd.class, baseAd, nativeConfig.getMd());
            if (customNativeAd != null) {
                return customNativeAd;
            }
        }
        return baseAd;
    }

    public final String parseUrl(String url) {
        // Takes the first regex match and keeps the text after its first "=". For example, a match
        // of "id=abc" gives "abc", and no match gives null.
        Pattern p = Pattern.compile(nativeConfig.getDetails().getReg());
        Matcher matcher = p.matcher(url);
        if (matcher.find() && matcher.group(0) != null) {
            return matcher.group(0).split("=")[1];
        }
        return null;
    }


    public void reset() {
        // After reset, setReference builds the JSON again and resolveUrl resolves again. hasVideo
        // keeps its last value until the JSON is rebuilt.
        this.verificationJson = null;
        this.resolvedUrl = null;
    }
}
