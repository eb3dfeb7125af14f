package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * AppLovin banner handler: the banner's WebView is checked, and its data comes from the AppLovin ad found in the view.
 */
public class AppLovinBannerAdapter extends AdNetworkBase2 {

    public AppLovinHolder config;

    public AppLovinBannerAdapter(AdNetworkParams params) {
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.APPLOVIN, AdFormat.BANNER, (String) null, false, null)), false);
        // The config is read before the data handler is built from it.
        loadConfig();
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }

    public final void loadConfig() {
        config = (AppLovinHolder) AdNetworkManager.getInstance().getAdObject(AdSdk.APPLOVIN, AdFormat.BANNER);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new BannerAdWrapper3(ad, adInfo, config);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        verifier.onAdLoaded(ad);
    }
}
