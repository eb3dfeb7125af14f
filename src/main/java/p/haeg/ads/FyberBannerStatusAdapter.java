package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Fyber banner handler: the banner's data comes from its ad spot through FyberBannerAdapter, and
 * its WebView is searched for in the banner when it loads and when it is shown. The loaded ad is
 * held weakly.
 */
public class FyberBannerStatusAdapter extends AdNetworkBase2 {

    public final WeakReference<Object> adReference;
    public BannerConfig3 bannerConfig;

    public FyberBannerStatusAdapter(AdNetworkParams params) {
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.FYBER, AdFormat.BANNER, (String) null, false, null)), false, false);
        this.adReference = new WeakReference<>(params.getLoadedAd());
        // The config must be loaded before initAd, since bindAdData reads it.
        loadBannerConfig();
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), null, new ExtraParams());
    }

    @Override
    public void onRefresh() {
        loadBannerConfig();
    }

    public final void loadBannerConfig() {
        bannerConfig = (BannerConfig3) AdNetworkManager.getInstance().getAdObject(AdSdk.FYBER, AdFormat.BANNER);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new FyberBannerAdapter(ad, adInfo, bannerConfig);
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
        getResourceTracker().track(new ExtractorParams(getAdNetworkParams().getScope(), AdObjectType.FYBER_BANNER_WEBVIEW, from, bannerConfig.getWebViewConfig().getActualMd(verifier.getMediationSdk(), AdFormat.BANNER).intValue(), blockChecker, FyberBannerStatusAdapter.class, event));
    }
}
