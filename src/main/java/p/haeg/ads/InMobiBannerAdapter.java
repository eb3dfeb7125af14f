package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * InMobi banner handler: the banner's WebView is checked, and its data comes from the ad's JSON found in the view.
 */
public class InMobiBannerAdapter extends AdNetworkBase2 {

    public InMobiBannerConfig config;

    public InMobiBannerAdapter(AdNetworkParams params) {
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.INMOBI, AdFormat.BANNER, (String) null, false, null)), false);
        // The config is read before the data handler is built from it.
        loadConfig();
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }

    public final void loadConfig() {
        // Kept as returned. The verifier is built from it in bindAdData.
        config = (InMobiBannerConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.INMOBI, AdFormat.BANNER);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new InMobiBannerWrapper(ad, adInfo, config);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // The verifier gets the ad after the base class has handled the load.
        verifier.onAdLoaded(ad);
    }
}
