package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * AppLovin rewarded MRAID handler: the ad is checked through the WebView of the fullscreen
 * activity that shows it. Its data comes from the payload the factory left in the params.
 */
public class MraidRewardedNetwork extends AdNetworkBase2 {

    public MraidRewardedNetwork(AdNetworkParams params) {
        super(params, new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.APPLOVIN, AdFormat.REWARDED, ApplovinInterstitial.getActivityClassNames(), false, null)), false);
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), AdType.REWARDED_AD_MRAID, null);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adInfo) {
        verifier = new AppLovinRewardedWrapper(ad, adInfo, AdType.REWARDED_AD_MRAID, (AdPayload) getAdNetworkParams().getMetaDataExtractor());
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        verifier.onAdLoaded(ad);
    }

    /**
     * The ad's WebView is looked for in the activity that shows it; the activity event is
     * published even when there is none.
     */
    @Override
    public void onAdObjectReady(Object ad) {
        super.onAdObjectReady(ad);
        Activity activity = ActivityTracker.getCurrentActivity();
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        if (activity == null) {
            return;
        }
        WebView webView = WebViewUtils.findWebViewIn(activity.getWindow().getDecorView());
        if (webView != null) {
            blockChecker.setWebView(webView);
        }
    }
}
