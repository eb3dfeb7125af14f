package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;

/**
 * AppLovin banner handler: the banner's WebView is checked, and its data comes from the AppLovin ad found in the view.
 */
public class AppLovinBannerAdapter extends WebViewBannerNetwork<AppLovinHolder> {

    public AppLovinBannerAdapter(AdNetworkParams params) {
        // The trailing true is passed on as given to WebViewBannerNetwork.
        super(params, AdSdk.APPLOVIN, AppLovinHolder.class, AdObjectType.APPLOVIN_BANNER_WEBVIEW, true);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new BannerAdWrapper3(ad, adInfo, bannerConfig);
    }

    @Override
    public void onAdLoaded(Object ad) {
        // Hands the load to the wrapper made in bindAdData before the base class handles it, so
        // bindAdData must have run first.
        verifier.onAdLoaded(ad);
        super.onAdLoaded(ad);
    }

    @Override
    protected RefGenericConfigAdNetworksDetails webViewConfig(AppLovinHolder config) {
        // The WebView to check is located through the "wv" entry.
        return config.getWvConfig();
    }
}
