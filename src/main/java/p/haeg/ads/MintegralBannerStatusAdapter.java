package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;

/**
 * Mintegral banner handler: the banner's data comes from its campaign through
 * MintegralBannerAdapter, and its WebView is searched for in the banner when it loads and when it
 * is shown.
 */
public class MintegralBannerStatusAdapter extends WebViewBannerNetwork<BannerWebConfig> {

    public MintegralBannerStatusAdapter(AdNetworkParams params) {
        super(params, AdSdk.MINTEGRAL, BannerWebConfig.class, AdObjectType.MINTEGRAL_BANNER_WEBVIEW);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        // A new MintegralBannerAdapter for every bound ad, reading the campaign data through the
        // banner config.
        verifier = new MintegralBannerAdapter(ad, adInfo, bannerConfig);
    }

    @Override
    protected RefGenericConfigAdNetworksDetails webViewConfig(BannerWebConfig config) {
        // The web entry tells the base class where to find the banner's WebView.
        return config.getWebConfig();
    }
}
