package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;

/**
 * Meson banner handler: the banner's data comes through BannerAdWrapper2, and its WebView is
 * searched for in the banner when it loads and when it is shown.
 */
public class MesonBannerAdNetwork extends WebViewBannerNetwork<AdDataStore> {

    public MesonBannerAdNetwork(AdNetworkParams params) {
        super(params, AdSdk.MESON, AdDataStore.class, AdObjectType.MESON_BANNER_WEBVIEW);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        // A new BannerAdWrapper2 for every bound ad, reading its data through the Meson config.
        verifier = new BannerAdWrapper2(ad, adInfo, bannerConfig);
    }

    @Override
    protected RefGenericConfigAdNetworksDetails webViewConfig(AdDataStore config) {
        // The entry the base class uses to find the banner's WebView.
        return config.webViewDetails;
    }
}
