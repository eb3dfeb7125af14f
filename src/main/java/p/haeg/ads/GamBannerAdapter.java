package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * GAM banner handler: the banner's WebView is checked, and its data comes from the ad's JSON found in the view.
 */
public class GamBannerAdapter extends AdNetworkBase2 {

    public GamBannerConfig config;

    public GamBannerAdapter(AdNetworkParams params) {
        // No activity class name is given, unlike the full-screen handlers.
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.GAM, AdFormat.BANNER, (String) null, false, null)), false);
        // The config is read before the data handler is built from it.
        loadConfig();
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }

    public final void loadConfig() {
        // Kept as returned. onAdLoaded reads its WebView details, so it needs to be non-null by
        // then.
        config = (GamBannerConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.GAM, AdFormat.BANNER);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new GamAdInfo(ad, adInfo, config);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // The verifier sees the ad before the WebView search starts.
        verifier.onAdLoaded(ad);
        // The banner's WebView is searched for in the AdManagerAdView; the URL checks start on it.
        getResourceTracker().track(new ExtractorParams(getAdNetworkParams().getScope(), AdObjectType.GAM_BANNER_JSON, ad, config.getWebViewDetails().getActualMd(verifier.getMediationSdk(), AdFormat.BANNER), blockChecker, GamBannerAdapter.class, "onAdLoaded"));
    }
}
