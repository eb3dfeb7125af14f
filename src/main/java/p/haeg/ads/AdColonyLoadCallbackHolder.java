package p.haeg.ads;

import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * AdColony banner handler: the banner's data comes from its view through AdColonyBannerAdapter2,
 * and its WebView is searched for in the banner when it loads and when it is shown. The loaded ad
 * is held weakly.
 */
public class AdColonyLoadCallbackHolder extends AdNetworkBase2 {

    public final WeakReference<Object> adReference;
    public AdNetworkConfig bannerConfig;

    public AdColonyLoadCallbackHolder(AdNetworkParams params) {
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.ADCOLONY, AdFormat.BANNER, (String) null, false, null)), false, false);
        this.adReference = new WeakReference<>(params.getLoadedAd());
        loadBannerConfig();
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), null, new ExtraParams());
    }

    @Override
    public void onRefresh() {
        loadBannerConfig();
    }

    public final void loadBannerConfig() {
        bannerConfig = (AdNetworkConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.ADCOLONY, AdFormat.BANNER);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new AdColonyBannerAdapter2(ad, getAdNetworkParams().getContainer(), adInfo);
    }

    @Override
    public void onAdLoaded(Object loadedAd) {
        super.onAdLoaded(loadedAd);
        extractWebView(loadedAd, "onAdLoaded");
    }

    @Override
    public void onAdObjectReady(Object obj) {
        super.onAdObjectReady(obj);
        extractWebView(obj, "onAdDisplayed");
    }

    /**
     * A null object falls back to the loaded ad; the depth comes from the banner config for the
     * mediation SDK.
     */
    public final void extractWebView(Object obj, String event) {
        Object from = obj == null ? adReference.get() : obj;
        if (from == null) {
            return;
        }
        getResourceTracker().track(new ExtractorParams(getAdNetworkParams().getScope(), AdObjectType.ADCOLONY_BANNER_WEBVIEW, from, bannerConfig.getWvConfig().getActualMd(verifier.getMediationSdk(), AdFormat.BANNER).intValue(), blockChecker, AdColonyLoadCallbackHolder.class, event));
    }
}
