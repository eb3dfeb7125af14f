package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostBannerAd extends AbstractStatusAdapter {

    public final WeakReference<Object> adRef;
    public final AdInfo2 adInfo;
    public final CreativeWrapper creative;

    public ChartboostBannerAd(Object chartboostBanner, AdInfo2 adInfo, CreativeConfig cid) {
        // Held weakly, so the banner can be collected and adRef.get() may return null later.
        this.adRef = new WeakReference<>(chartboostBanner);
        this.adInfo = adInfo;
        this.creative = new CreativeWrapper(cid);
    }

    @Override
    public AdReferenceHolder<?> getCreativeWrapper() {
        return creative;
    }

    @Override
    public String getCreativeId() {
        return creative == null ? null : creative.getAdId();
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Override
    public ViewGroup getContainer() {
        // Returns null when the ad view is missing or is not a ViewGroup.
        return adInfo.getAdView() instanceof ViewGroup ? ((ViewGroup) adInfo.getAdView()) : null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    @Override
    public AdSizeConfig getAdFormat() {
        return adInfo.getSizeConfig(AdFormat.BANNER);
    }

    @Override
    public AdSdk getNetworkSdk() {
        return adInfo.getMediationSdk();
    }

    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdLoaded(Object adObject) {
        // The banner reference is attached only once the ad has loaded, not at construction.
        creative.setAdReference(adRef);
    }

    @Override
    public String getCreativeIdFor(Object adObject) {
        // Returns an empty string rather than null when there is no creative, unlike
        // getCreativeId.
        return creative == null ? "" : creative.getCreativeId();
    }

    @Override
    public void destroy() {
        // Clears the weak reference and releases the ad info; the adapter should not be used after
        // this.
        this.adRef.clear();
        adInfo.release();
    }
}
