package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Wrapper class for Unity Rewarded Ads.
 * <p>
 * Provides access to Unity-specific rewarded ads functionality by wrapping
 * the original ad object and maintaining necessary references.
 * </p>
 */
public class RewardedUnityAd extends WeakAdContainer {

    /**
     * Reads creative data for the network SDK given in the ad data, not for a fixed Unity SDK.
     */
    public final UnityRewardedWrapper creativeInfo;
    public final AdInfo2 adData;

    /**
     * Creates a new RewardedUnityAd wrapper instance.
     *
     * @param ad   The original Unity rewarded ad object
     * @param data The ad info wrapper containing metadata
     */
    public RewardedUnityAd(Object ad, AdInfo2 data) {
        super.setViewRef(new WeakReference<>(ad));
        adData = data;
        this.creativeInfo = new UnityRewardedWrapper(this.adData.getAdSdk());
    }

    @Override
    public String getCreativeId(Object nativeAd) {
        // Rebinds the wrapper to the given ad before reading, so the id comes from nativeAd, not
        // from the stored view.
        this.creativeInfo.setReference(new WeakReference<>(nativeAd));
        return this.creativeInfo.getCreativeId();
    }

    @Override
    public void clearAdState() {
        this.creativeInfo.reinit();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return this.creativeInfo;
    }

    @Override
    public String getAdContent() {
        return creativeInfo.extractTag(getView());
    }

    @Override
    public String getAdUnitId() {
        return adData.getPlacementId();
    }

    @Override
    public String getPlacementId() {
        return adData.getPlacementId();
    }

    @Override
    public AdSdk getAdSdk() {
        // Always UNITY, while getNetworkSdk reports whatever SDK the ad data carries.
        return AdSdk.UNITY;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adData.getSize(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adData.getAdSdk();
    }

    @Override
    public void onAdLoaded(Object newRef) {
        // newRef is ignored. The stored weak view reference is used instead.
        this.creativeInfo.setReference(getViewRef());
    }

    @Override
    public void release() {
        super.release();
        this.creativeInfo.reset();
        adData.clearReferences();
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
