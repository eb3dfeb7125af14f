package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;

/**
 * Unity banner handler: the banner's WebView is checked, and its creative id and tag are found in
 * the banner.
 */
public class UnityBannerAdapter extends WebViewBannerNetwork<AdNetworkConfigHolder> {

    public UnityBannerAdapter(AdNetworkParams params) {
        super(params, AdSdk.UNITY, AdNetworkConfigHolder.class, AdObjectType.UNITY_BANNER_WEBVIEW, true);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new UnityBannerInfo(ad, adInfo, bannerConfig);
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The banner data gets the banner first, so its creative id and tag lookups can find it
        // when the base load handling runs.
        verifier.onAdLoaded(ad);
        super.onAdLoaded(ad);
    }

    @Override
    protected RefGenericConfigAdNetworksDetails webViewConfig(AdNetworkConfigHolder config) {
        return config.getWvConfig();
    }
}
