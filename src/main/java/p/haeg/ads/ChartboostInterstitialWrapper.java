/*
 * Plugs a Chartboost interstitial into the shared AdNetworkBase2 flow. The constructor builds
 * feature params tied to Chartboost's impression activity class, loads the Chartboost settings and
 * then starts the ad. Settings are reloaded on each refresh. When the shown ad object arrives, an
 * Activity is bound straight to the verifier and announced on the event bus. Any other object goes
 * to the Chartboost extractor to find the MRAID activity, using the settings' max duration. In
 * both cases a webview resource tracker is registered.
 */
package p.haeg.ads;

import android.app.Activity;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

public class ChartboostInterstitialWrapper extends AdNetworkBase2 {

    public ChartboostSettings chartboostSettings;

    public ChartboostInterstitialWrapper(AdNetworkParams h) {
        super(h, createAdParams(h), false);
        // Must run before onAdObjectReady, which reads chartboostSettings.getMaxDuration() on its
        // non-Activity branch.
        loadChartboostSettings();
        initAd(h.getLoadedAd(), h.getMediatorExtraData(), null, null);
    }

    public static FeaturesController createAdParams(AdNetworkParams h) {
        AdConfigParams adParams = new AdConfigParams(h.getEventBus(), h.getScope(), AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL, "com.chartboost.sdk.view.CBImpressionActivity", false, null);
        FeaturesController params = new FeaturesController(adParams);
        return params;
    }

    @Override
    public void onRefresh() {
        loadChartboostSettings();
    }

    public final void loadChartboostSettings() {
        // The cast throws ClassCastException if the manager holds anything other than
        // ChartboostSettings for this SDK and format.
        chartboostSettings = (ChartboostSettings) AdNetworkManager.getInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
    }

    @Override
    public void bindAdData(Object adObject, AdInfo2 adInfo) {
        // onAdObjectReady calls methods on this verifier, so bindAdData has to have run first.
        this.verifier = new ChartboostInterstitialAdapter2(adObject, adInfo, null, (ChartboostAdData) getAdNetworkParams().getMetaDataExtractor());
    }

    @Override
    public void onAdObjectReady(Object adObject) {
        super.onAdObjectReady(adObject);
        if (adObject instanceof Activity) {
            verifier.bindActivity((Activity) adObject);
            getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, adObject);
        } else {
            ChartboostDataExtractor.INSTANCE.extractChartboostActivity(adObject, AdObjectType.CHARTBOOST_INTERSTITIAL_MRAID_ACTIVITY, chartboostSettings.getMaxDuration(), verifier, getEventBus());
        }
        getResourceTracker().track(new ExtractorParams(getAdNetworkParams().getScope(), AdObjectType.CHARTBOOST_INTERSTITIAL_WEBVIEW, adObject, 20, blockChecker, ChartboostInterstitialWrapper.class, "onAdDisplayed"));
    }
}
