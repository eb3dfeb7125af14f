package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * ironSource banner handler: the banner's WebView is checked, and its creative id is found in the
 * banner.
 */
public class IronSourceBannerAdapter extends AdNetworkBase2 {

    public BannerConfig2 config;

    public IronSourceBannerAdapter(AdNetworkParams params) {
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.IRONSOURCE, AdFormat.BANNER, (String) null, false, null)), false);
        // The config is read before the data handler is built from it.
        loadConfig();
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }

    public final void loadConfig() {
        config = (BannerConfig2) AdNetworkManager.getInstance().getAdObject(AdSdk.IRONSOURCE, AdFormat.BANNER);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new IronSourceBannerInfo(ad, adInfo, config);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        verifier.onAdLoaded(ad);
        getResourceTracker().track(new ExtractorParams(getAdNetworkParams().getScope(), AdObjectType.IRONSOURCE_BANNER_WEBVIEW, ad, config.getWebViewDetails().getActualMd(verifier.getMediationSdk(), AdFormat.BANNER), blockChecker, IronSourceBannerAdapter.class, "onAdLoaded"));
    }
}
