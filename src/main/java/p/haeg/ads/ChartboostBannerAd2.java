package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Chartboost banner wrapper that keeps only a weak reference to the loaded ad, so this object
 * never keeps the ad alive on its own.
 */
public class ChartboostBannerAd2 extends AdNetworkBase2 {

    public final WeakReference<Object> adReference;
    public ChartboostBannerAdapter bannerAd;

    public ChartboostBannerAd2(AdNetworkParams params) {
        super(params, buildFeatures(params), false, false);
        this.adReference = new WeakReference<>(params.getLoadedAd());
        // The adapter must be fetched before initialize runs, since createAd and extractAd read
        // bannerAd.
        loadBannerAd();
        initialize(params.getLoadedAd(), params.getMediatorExtraData(), null, new ExtraParams());
    }

    public static FeaturesController buildFeatures(AdNetworkParams params) {
        return new FeaturesController(new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.CHARTBOOST, AdFormat.BANNER, null, false, null));
    }

    @Override
    public void refresh() {
        // A refresh only fetches the adapter again; the weak ad reference stays the same.
        loadBannerAd();
    }

    public final void loadBannerAd() {
        this.bannerAd = (ChartboostBannerAdapter) AdNetworkManager.getInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.BANNER);
    }


    @Override
    public void onAdLoaded(Object loadedAd) {
        super.onAdLoaded(loadedAd);
    }

    @Override
    public void createAd(Object adRef, AdInfo2 adInfo) {
        this.adNetworkAd = new ChartboostBannerAd(adRef, adInfo, bannerAd);
    }

    @Override
    public void onAdDisplayed(Object obj) {
        super.onAdDisplayed(obj);
        // A null event argument falls back to the loaded ad, which may already have been collected
        // and so may still be null.
        obj = (obj == null ? adReference.get() : obj);
        extractAd(obj, "onAdDisplayed");
    }

    public final void extractAd(Object obj, String event) {
        String eventString = event;
        // Needs both bannerAd and adNetworkAd to be set; the md value comes from the adapter
        // config for this ad key and the banner format.
        getExtractor().extract(new ExtractorParams(getFeatures().getEventBus(), AdObjectType.CHARTBOOST_BANNER_WEBVIEW, obj, bannerAd.getConfig().getActualMd(adNetworkAd.getAdKey(), AdFormat.BANNER).intValue(), adData, ChartboostBannerAd2.class, eventString));
    }


    @Override
    public void release() {
        super.release();
        // Clearing the reference drops the ad for later displayed events, which then pass null to
        // the extractor.
        if (this.adReference != null) {
            this.adReference.clear();
        }
    }
}
