/*
 * Supplies verification data for a Facebook banner. It keeps a weak reference to the banner object
 * and, on each load, builds a JSON response from it using the shared Facebook banner config; the
 * markup, request id and "ct" fields are read from that JSON. The config is fetched at
 * construction and again on reload. The creative id prefers a value matched from the ad info for
 * the mediation and Facebook SDKs and falls back to the JSON only when that match is empty.
 * release drops the ad reference, the JSON and the info's references, while clearAdState,
 * bindActivity and unbind do nothing.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookBannerInfo extends AbstractStatusAdapter {

    public final AdInfo2 adInfo;
    public final WeakReference<Object> adObjectRef;
    public AdConfigHolder2 bannerConfig;
    /**
     * Null before onAdLoaded and after release, when its readers return null; once it is set, a
     * missing field reads as an empty string through optString.
     */
    public JSONObject responseJson;

    public FacebookBannerInfo(Object adObject, AdInfo2 adInfo) {
        adObjectRef = new WeakReference<>(adObject);
        this.adInfo = adInfo;
        loadBannerConfig();
    }

    public void reload() {
        loadBannerConfig();
    }

    @Override
    public String getAdContent() {
        return responseJson != null ? responseJson.optString("markup") : null;
    }

    public String getImpressionId() {
        return responseJson != null ? responseJson.optString("request_id") : null;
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
        // Returns the ad object only when it is a ViewGroup, otherwise null.
        return adInfo.getAd() instanceof ViewGroup ? (ViewGroup) adInfo.getAd() : null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adInfo.getSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getAdSdk();
    }

    public final void loadBannerConfig() {
        bannerConfig = (AdConfigHolder2) AdNetworkManager.getInstance().getAdObject(AdSdk.FACEBOOK, AdFormat.BANNER);
    }

    @Override
    public void clearAdState() {
        //no op
    }

    @Override
    public void onAdLoaded(Object loadedAd) {
        // Rebuilt on every load; adObjectRef.get() may be null if the banner has already been
        // garbage-collected.
        responseJson = AdPayloadBuilder.buildJson(
                AdObjectType.FACEBOOK_BANNER_JSON,
                adObjectRef.get(),
                bannerConfig.getJsonConfig().getMe(),
                bannerConfig.getJsonConfig().getKeys(),
                bannerConfig.getJsonConfig().getActualMd(getMediationSdk(), AdFormat.BANNER)
        );
    }

    @Override
    public String getCreativeId(Object object) {
        String callToAction;
        // matchSdk is evaluated twice; a non-empty match wins over the JSON "ct" value.
        if (!TextUtils.isEmpty(adInfo.matchSdk(getMediationSdk(), getAdSdk()))) {
            callToAction = adInfo.matchSdk(getMediationSdk(), getAdSdk());
        } else {
            callToAction = responseJson != null ? responseJson.optString("ct") : null;
        }
        return callToAction;
    }

    @Override
    public void release() {
        adObjectRef.clear();
        responseJson = null;
        adInfo.clearReferences();
    }

    @Override
    public void bindActivity(Activity activity) {
        //no op
    }

    @Override
    public String getAdUnitIdOverride() {
        return adInfo.getAdUnitIdOverride();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return null;
    }

    @Override
    public String getVastContent() {
        return null;
    }

    @Override
    public void unbind() {
        //no op
    }
}
