/*
 * Hooks ironSource banners into the WebView banner checks. Each bound ad gets an
 * IronSourceBannerInfo that supplies its data, and the banner's WebView is located through the
 * config's WebView entry. On load, the info drops its cached creative id before the base class
 * handles the load.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;

/**
 * ironSource banner handler: the banner's WebView is checked, and its creative id is found in the
 * banner.
 */
public class IronSourceBannerAdapter extends WebViewBannerNetwork<BannerConfig2> {

    public IronSourceBannerAdapter(AdNetworkParams params) {
        super(params, AdSdk.IRONSOURCE, BannerConfig2.class, AdObjectType.IRONSOURCE_BANNER_WEBVIEW, true);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new IronSourceBannerInfo(ad, adInfo, bannerConfig);
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The cached id is cleared first, so the base class never reads the previous ad's id.
        verifier.onAdLoaded(ad);
        super.onAdLoaded(ad);
    }

    @Override
    protected RefGenericConfigAdNetworksDetails webViewConfig(BannerConfig2 config) {
        return config.getWebViewDetails();
    }
}
