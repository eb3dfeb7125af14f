/*
 * Adapts a loaded banner to AbstractStatusAdapter. The banner instance is held weakly and metadata
 * comes from the AdInfo2. An AdResponseData built from the banner config supplies content,
 * impression id and the fallback creative id once onAdLoaded gives it the loaded view. release
 * detaches the hierarchy listener, clears the weak reference, resets the response data and clears
 * the AdInfo2 references. Activity binding, unbinding and state clearing do nothing.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiBannerWrapper extends AbstractStatusAdapter {
    public final AdResponseData bannerSpot;
    public final AdInfo2 adData;
    public final WeakReference<Object> adRef;

    public InMobiBannerWrapper(Object inMobiBannerInstance, AdInfo2 adData, InMobiBannerConfig responseSource) {
        adRef = new WeakReference<>(inMobiBannerInstance);
        this.adData = adData;
        bannerSpot = new AdResponseData(responseSource, adData.getAdSdk(), AdFormat.BANNER, AdObjectType.INMOBI_BANNER_JSON);
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return bannerSpot;
    }

    @Override
    public String getAdContent() {
        return bannerSpot.getPubContent();
    }

    public String getImpressionId() {
        return bannerSpot.getImpressionId();
    }

    @Override
    public String getPlacementId() {
        return adData.getPlacementId();
    }

    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Override
    public ViewGroup getContainerView() {
        // Reads the ad object from AdInfo2 rather than the weakly held instance, and yields null
        // for any ad that is not a ViewGroup.
        return adData.getAd() instanceof ViewGroup ? (ViewGroup) adData.getAd() : null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adData.getSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adData.getAdSdk();
    }

    @Override
    public void onAdLoaded(Object viewInstance) {
        bannerSpot.setReference(new WeakReference<>(viewInstance));
    }

    @Override
    public void release() {
        // The listener is removed only while the weak instance is still alive and is a ViewGroup;
        // clearing the reference next makes any later release see null.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
        }
        adRef.clear();
        bannerSpot.reset();
        adData.clearReferences();
    }

    @Override
    public void bindActivity(Activity activity) {
        //do nothing
    }

    @Override
    public String getCreativeId(Object viewInstance) {
        // A non-empty id from adData.matchSdk takes precedence; otherwise the response data's
        // creative id is returned. viewInstance is not used.
        return !TextUtils.isEmpty(adData.matchSdk(getMediationSdk(), getAdSdk())) ? adData.matchSdk(getMediationSdk(), getAdSdk()) : bannerSpot.getCreativeId();
    }

    @Override
    public void clearAdState() {
        //do nothing
    }

    @Override
    public void unbind() {
        //do nothing
    }

    @Override
    public String getAdUnitIdOverride() {
        return adData.getAdUnitIdOverride();
    }

    @Override
    public String getVastContent() {
        return null;
    }
}
