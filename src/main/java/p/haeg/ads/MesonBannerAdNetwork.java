package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Meson banner handler: the banner's data comes through BannerAdWrapper2, and its WebView is
 * searched for in the banner when it loads and when it is shown. The loaded ad is held weakly.
 */
public class MesonBannerAdNetwork extends AdNetworkBase2 {

    public final WeakReference<Object> adReference;
    public AdDataStore bannerConfig;

    public MesonBannerAdNetwork(AdNetworkParams params) {
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.MESON, AdFormat.BANNER, (String) null, false, null)), false, false);
        this.adReference = new WeakReference<>(params.getLoadedAd());
        loadBannerConfig();
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), null, new ExtraParams());
    }

    @Override
    public void onRefresh() {
        loadBannerConfig();
    }

    public final void loadBannerConfig() {
        bannerConfig = (AdDataStore) AdNetworkManager.getInstance().getAdObject(AdSdk.MESON, AdFormat.BANNER);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new BannerAdWrapper2(ad, adInfo, bannerConfig);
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
        getResourceTracker().track(new ExtractorParams(getAdNetworkParams().getScope(), AdObjectType.MESON_BANNER_WEBVIEW, from, bannerConfig.webViewDetails.getActualMd(verifier.getMediationSdk(), AdFormat.BANNER).intValue(), blockChecker, MesonBannerAdNetwork.class, event));
    }
}
