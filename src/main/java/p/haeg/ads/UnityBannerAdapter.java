package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Unity banner handler: the banner's WebView is checked, and its creative id and tag are found in
 * the banner.
 */
public class UnityBannerAdapter extends AdNetworkBase2 {

    public AdNetworkConfigHolder config;

    public UnityBannerAdapter(AdNetworkParams params) {
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.UNITY, AdFormat.BANNER, (String) null, false, null)), false);
        // The config is read before the data handler is built from it.
        loadConfig();
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }

    public final void loadConfig() {
        config = (AdNetworkConfigHolder) AdNetworkManager.getInstance().getAdObject(AdSdk.UNITY, AdFormat.BANNER);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new UnityBannerInfo(ad, adInfo, config);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        verifier.onAdLoaded(ad);
        getResourceTracker().track(new ExtractorParams(getAdNetworkParams().getScope(), AdObjectType.UNITY_BANNER_WEBVIEW, ad, config.getWvConfig().getActualMd(verifier.getMediationSdk(), AdFormat.BANNER), blockChecker, UnityBannerAdapter.class, "onAdLoaded"));
    }
}
