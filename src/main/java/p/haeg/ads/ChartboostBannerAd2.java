/*
 * Tracks a Chartboost banner for verification. It fetches the shared Chartboost banner adapter
 * config, wraps the loaded ad in a ChartboostBannerAd verifier, and hands the ad to the resource
 * tracker as a banner webview once the ad object is ready. The loaded ad is held only weakly, so
 * this wrapper does not keep the ad alive after it is destroyed.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostBannerAd2 extends AdNetworkBase2 {

    public final WeakReference<Object> adReference;
    public AdNetworkConfigs bannerAd;

    public ChartboostBannerAd2(AdNetworkParams params) {
        super(params, buildFeatures(params), false, false);
        this.adReference = new WeakReference<>(params.getLoadedAd());
        // The adapter must be fetched before initAd runs, since bindAdData and extractAd read
        // bannerAd.
        loadBannerAd();
        initAd(params.getLoadedAd(), params.getMediatorExtraData(), null, new ExtraParams());
    }

    /**
     * Static because it is called inside the super constructor's arguments, before any instance
     * field exists.
     */
    public static FeaturesController buildFeatures(AdNetworkParams params) {
        return new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.CHARTBOOST, AdFormat.BANNER, (String) null, false, null));
    }

    @Override
    public void onRefresh() {
        // A refresh re-reads the adapter config, so later extractions use the current one.
        loadBannerAd();
    }

    public final void loadBannerAd() {
        this.bannerAd = (AdNetworkConfigs) AdNetworkManager.getInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.BANNER);
    }


    @Override
    public void onAdLoaded(Object loadedAd) {
        super.onAdLoaded(loadedAd);
    }

    @Override
    public void bindAdData(Object adRef, AdInfo2 adInfo) {
        this.verifier = new ChartboostBannerAd(adRef, adInfo, bannerAd);
    }

    @Override
    public void onAdObjectReady(Object obj) {
        super.onAdObjectReady(obj);
        // A null object falls back to the weakly held loaded ad, which is itself null once it has
        // been collected or after onAdDestroyed has cleared it.
        obj = (obj == null ? adReference.get() : obj);
        extractAd(obj, "onAdDisplayed");
    }

    public final void extractAd(Object obj, String event) {
        String eventString = event;
        // Needs both bannerAd and verifier to be set; the md value comes from the adapter
        // config for this ad key and the banner format.
        getResourceTracker().track(new ExtractorParams(getAdNetworkParams().getScope(), AdObjectType.CHARTBOOST_BANNER_WEBVIEW, obj, bannerAd.getWebViewConfig().getActualMd(verifier.getMediationSdk(), AdFormat.BANNER).intValue(), blockChecker, ChartboostBannerAd2.class, eventString));
    }


    @Override
    public void onAdDestroyed() {
        super.onAdDestroyed();
        if (this.adReference != null) {
            this.adReference.clear();
        }
    }
}
