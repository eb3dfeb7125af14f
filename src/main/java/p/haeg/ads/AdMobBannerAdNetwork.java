package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * AdMob banner handler: the banner's WebView is checked, and its data comes from the ad's JSON found in the view.
 */
public class AdMobBannerAdNetwork extends AdNetworkBase2 {

    public AdMobBannerConfig config;

    public AdMobBannerAdNetwork(AdNetworkParams params) {
        // Unlike the interstitial handlers, no activity class name is given for a banner.
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.ADMOB, AdFormat.BANNER, (String) null, false, null)), false);
        // The config is read before the data handler is built from it.
        loadConfig();
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }

    public final void loadConfig() {
        config = (AdMobBannerConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.ADMOB, AdFormat.BANNER);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        // The verifier is built from config, so loadConfig must have run first; the constructor
        // sees to that.
        verifier = new BannerAdAdapter(ad, adInfo, config);
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The base class handles the load before the verifier sees the ad.
        super.onAdLoaded(ad);
        verifier.onAdLoaded(ad);
        // The banner's WebView is searched for in the AdView; the URL checks start on it.
        getResourceTracker().track(new ExtractorParams(getAdNetworkParams().getScope(), AdObjectType.ADMOB_BANNER_JSON, ad, config.getWebViewDetails().getActualMd(verifier.getMediationSdk(), AdFormat.BANNER), blockChecker, AdMobBannerAdNetwork.class, "onAdLoaded"));
    }
}
