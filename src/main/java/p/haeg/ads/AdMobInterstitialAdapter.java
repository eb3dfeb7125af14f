package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * AdMob or GAM interstitial handler (the two share the ad classes and config lookups): the ad is
 * checked through the WebView of the AdActivity that shows it.
 */
public class AdMobInterstitialAdapter extends ActivityWebViewNetwork {

    public final AdSdk adSdk;
    public AdMobInterstitialConfig config;

    public AdMobInterstitialAdapter(AdNetworkParams params, AdSdk adSdk) {
        // The activity class name tells the base which Activity's WebView holds the ad.
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), adSdk, AdFormat.INTERSTITIAL, "com.google.android.gms.ads.AdActivity", false, null)), false);
        // adSdk must be set before loadConfig, which looks the config up by it, so ADMOB and GAM
        // each get their own config.
        this.adSdk = adSdk;
        loadConfig();
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), null, null);
    }

    public final void loadConfig() {
        config = (AdMobInterstitialConfig) AdNetworkManager.getInstance().getAdObject(adSdk, AdFormat.INTERSTITIAL);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new AdmobInterstitialAd(ad, adInfo, config);
    }
}
