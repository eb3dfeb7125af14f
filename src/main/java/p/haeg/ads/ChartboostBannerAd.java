/*
 * Reports one Chartboost banner's details to the ad status machinery. Unit id, placement id, size
 * and mediator come from the AdInfo2 given at construction, while creative id and content come
 * from a CreativeWrapper built from the given network configs. The banner itself is held weakly
 * and is handed to the wrapper only in onAdLoaded, so the wrapper gets the reference only once the
 * ad has loaded. release clears both the weak banner reference and the AdInfo2's references.
 */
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

    public ChartboostBannerAd(Object chartboostBanner, AdInfo2 adInfo, AdNetworkConfigs cid) {
        this.adRef = new WeakReference<>(chartboostBanner);
        this.adInfo = adInfo;
        this.creative = new CreativeWrapper(cid);
    }

    @Override
    public AdReferenceHolder<?> getReferenceHolder() {
        return creative;
    }

    @Override
    public String getAdContent() {
        return creative == null ? null : creative.getCreativeData();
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
    public ViewGroup getContainerView() {
        // Null unless the ad object held by adInfo is itself a ViewGroup, in which case the banner
        // view doubles as its container.
        return adInfo.getAd() instanceof ViewGroup ? ((ViewGroup) adInfo.getAd()) : null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adInfo.getSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getMediationSdk() {
        // The mediation SDK is whatever adInfo recorded, while getAdSdk always answers Chartboost.
        return adInfo.getAdSdk();
    }

    @Override
    public String getAdUnitIdOverride() {
        return null;
    }

    @Override
    public void bindActivity(Activity activity) {

    }

    @Override
    public void clearAdState() {

    }

    @Override
    public void unbind() {

    }

    @Override
    public void onAdLoaded(Object adObject) {
        creative.setReference(adRef);
    }

    @Override
    public String getCreativeId(Object adObject) {
        // Returns an empty string rather than null when there is no creative, unlike
        // getAdContent.
        return creative == null ? "" : creative.getCreativeId();
    }

    @Override
    public void release() {
        this.adRef.clear();
        adInfo.clearReferences();
    }

    @Override
    public String getVastContent() {
        return null;
    }
}
