package p.haeg.ads;

import android.app.Activity;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Wrapper class for Chartboost Rewarded Ads.
 * <p>
 * Provides access to Chartboost-specific rewarded ads functionality by wrapping
 * the original ad object and maintaining necessary references.
 * </p>
 */
public class ChartboostRewardedAd extends WeakAdContainer implements AdFormatProvider {

    public final ChartboostAdData chartboostAd;
    public final AdInfo2 adWrapper;
    public final AdType adType;

    /**
     * Creates a new ChartboostRewardedAd wrapper instance.
     *
     * @param ad      The original Chartboost rewarded ad object
     * @param data    The ad info wrapper containing metadata
     * @param adType  The type of ad (rewarded)
     * @param adData  Chartboost-specific ad data wrapper
     */
    public ChartboostRewardedAd(Object ad, AdInfo2 data, AdType adType, ChartboostAdData adData) {
        setViewRef(new WeakReference<>(ad));
        this.adWrapper = data;
        this.adType = adType;
        this.chartboostAd = adData;
    }

    @Override
    public String getCreativeId(Object ad) {
        // The argument is ignored. The id always comes from the Chartboost data.
        return chartboostAd.getCreativeId();
    }

    @Override
    public AdType getAdFormat() {
        return adType;
    }

    @Override
    public void clearAdState() {
        chartboostAd.onResume();
    }

    @Override
    public AdReferenceHolder<?> getReferenceHolder() {
        return chartboostAd;
    }

    @Override
    public String getAdContent() {
        // The creative key and the creative name are both the ad markup.
        return chartboostAd.getAdMarkup();
    }

    @Override
    public AdCreativeType getCreativeType() {
        // Falls back to UNKNOWN when no Chartboost data is held.
        return chartboostAd != null ? chartboostAd.getAdType() : AdCreativeType.UNKNOWN;
    }

    public String getCreativeData() {
        return chartboostAd.getImpressionId();
    }

    @Override
    public String getAdUnitId() {
        return adWrapper.getPlacementId();
    }

    @Override
    public String getPlacementId() {
        return adWrapper.getPlacementId();
    }

    @Override
    public String getVastContent() {
        return chartboostAd.getAdMarkup();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adWrapper.getSize(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adWrapper.getAdSdk();
    }

    @Override
    public void onAdLoaded(Object newRef) {
        // An activity passed in wins. Otherwise the current activity is used. If there is neither,
        // the reference stays unchanged.
        if (newRef instanceof Activity) {
            chartboostAd.setReference(new WeakReference<>(newRef));
        } else if (getActivity() != null) {
            chartboostAd.setReference(new WeakReference<>(getActivity()));
        }
    }

    @Override
    public void release() {
        super.release();
        adWrapper.clearReferences();
    }

    @Override
    public String getAdUnitIdOverride() {
        return adWrapper.getAdUnitIdOverride();
    }
}
