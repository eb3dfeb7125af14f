/*
 * Pulls an AppLovin banner's ad data from a view reference as JSON, then reads a creative id and a
 * tag string from it. setReference does the work at most once per ad: it returns early while
 * bannerJson is set, so reset must run before the next ad can be captured. The tag is stored only
 * when the banner JSON was built and the found string passes the configured filter.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.sdk.AppLovinAd;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AppLovinBannerWrapper implements AdReferenceHolder<Object> {


    public final AppLovinHolder adUnit;
    public final AdSdk adSdk;
    public String creativeId;
    public String bannerTag;
    public JSONObject bannerJson;

    public AppLovinBannerWrapper(AppLovinHolder adUnit, AdSdk adSdk) {
        this.adUnit = adUnit;
        this.adSdk = adSdk;
    }


    /**
     * Stays null until setReference has built the JSON.
     */
    @Override
    public Object getAdObject() {
        return bannerJson;
    }

    @Override
    public void setReference(WeakReference<Object> adViewWeakReference) {
        // Makes repeat calls for the same ad do nothing.
        if (bannerJson != null) return;
        // Without this guard, the AppLovinAd type used just below could fail to load when the
        // AppLovin SDK is not on the classpath.
        if (!CommonUtils.isClassAvailable("com.applovin.sdk.AppLovinAd")) return;

        AppLovinAd appLovinAd = ReflectionUtils.findObject(AdObjectType.APPLOVIN_BANNER_AD_OBJECT, AppLovinAd.class, adViewWeakReference.get(), 9);

        bannerJson = AdPayloadBuilder.buildJson(AdObjectType.APPLOVIN_BANNER_JSON, appLovinAd, adUnit.getDataConfig().getMe(), adUnit.getDataConfig().getKeys(), adUnit.getDataConfig().getActualMd(adSdk, AdFormat.BANNER));

        if (bannerJson != null) {
            // org.json's optString returns "" rather than null when "ad_id" is missing.
            creativeId = bannerJson.optString("ad_id");
            ReflectionResult<String> result = ObjectSearch.findMatchCached(AdObjectType.APPLOVIN_BANNER_TAG, adViewWeakReference.get(),
                    adUnit.getTagConfig().getKey(), false, adUnit.getTagConfig().getMl(), adUnit.getTagConfig().getActualMd(adSdk, AdFormat.BANNER));

            // The tag is kept only if it is non-empty and does not contain the configured reg
            // value as a plain substring (String.contains, not a regex match).
            if (result != null && !TextUtils.isEmpty(result.getObject()) && !result.getObject().contains(adUnit.getTagConfig().getReg())) {
                bannerTag = result.getObject();
            }
        }
    }

    public String getBannerTag() {
        return bannerTag;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void reset() {
        bannerJson = null;
        creativeId = null;
        bannerTag = null;
    }

    public void release() {

    }


}
