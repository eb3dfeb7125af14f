package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;

/**
 * Fyber banner handler: the banner's data comes from its ad spot through FyberBannerAdapter, and
 * its WebView is searched for in the banner when it loads and when it is shown.
 */
public class FyberBannerStatusAdapter extends WebViewBannerNetwork<BannerConfig3> {

    public FyberBannerStatusAdapter(AdNetworkParams params) {
        // BannerConfig3.class tells the base which config type to look up, and
        // FYBER_BANNER_WEBVIEW names the WebView search.
        super(params, AdSdk.FYBER, BannerConfig3.class, AdObjectType.FYBER_BANNER_WEBVIEW);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new FyberBannerAdapter(ad, adInfo, bannerConfig);
    }

    @Override
    protected RefGenericConfigAdNetworksDetails webViewConfig(BannerConfig3 config) {
        // Gives the base class the WebView search details taken from the banner config.
        return config.getWebViewConfig();
    }
}
