package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;

/**
 * AdColony banner handler: the banner's data comes from its view through AdColonyBannerAdapter2,
 * and its WebView is searched for in the banner when it loads and when it is shown.
 */
public class AdColonyLoadCallbackHolder extends WebViewBannerNetwork<AdNetworkConfig> {

    public AdColonyLoadCallbackHolder(AdNetworkParams params) {
        super(params, AdSdk.ADCOLONY, AdNetworkConfig.class, AdObjectType.ADCOLONY_BANNER_WEBVIEW);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        // Each bind replaces any earlier verifier.
        verifier = new AdColonyBannerAdapter2(ad, getAdNetworkParams().getContainer(), adInfo);
    }

    @Override
    protected RefGenericConfigAdNetworksDetails webViewConfig(AdNetworkConfig config) {
        // The WebView is searched as the config's "wv" entry says.
        return config.getWvConfig();
    }
}
