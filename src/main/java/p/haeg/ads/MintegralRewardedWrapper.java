package p.haeg.ads;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Rewarded-ad container for Mintegral that keeps the view only weakly and delegates creative data
 * to a RewardedAdObjectHandler.
 */
public class MintegralRewardedWrapper extends WeakAdContainer implements AdFormatProvider {
    public final AdRequestInfo adRequest;
    public final RewardedAdObjectHandler adWrapper;

    public MintegralRewardedWrapper(Object view, AdRequestInfo adRequest, MaxRewardedConfig config) {
        setViewRef(new WeakReference<>(view));
        this.adRequest = adRequest;
        this.adWrapper = new RewardedAdObjectHandler(config, adRequest.getMediationSdk(),
                AdFormat.REWARDED, AdObjectType.MINTEGRAL_REWARDED_OBJECT);
    }

    @Override
    public void release() {
        // The base state is released first, then the handler's ad, then the request.
        super.release();
        this.adWrapper.clearAd();
        this.adRequest.release();
    }

    @Override
    public AdType getAdFormat() {
        return AdType.REWARDED_AD_JSON;
    }


    @Override
    public void pauseAd() {
        adWrapper.pause();
    }

    @Override
    public AdReferenceHolder getAdWrapper() {
        return adWrapper;
    }

    @Override
    public String getWrapperCreativeId() {
        return adWrapper.getWrapperCreativeId();
    }


    @Override
    public AdCreativeType getStatus() {
        return adWrapper.getCreativeType();
    }

    @Override
    public String getWrapperAdUnitId() {
        return adWrapper.getWrapperAdUnitId();
    }

    @Override
    public String getAdUnitId() {
        return adRequest.getAdUnitId();
    }

    @Override
    public String getAdUnitIdFromRequest() {
        // This returns the adapter key, not the ad unit id.
        return adRequest.getAdapterKey();
    }

    @Override
    public String getAdUrl() {
        return null;
    }

    @Override
    public ViewGroup getContainerView() {
        // The ad view counts as a container only when it is a ViewGroup; any other view type gives
        // null.
        if (adRequest.getAdView() instanceof ViewGroup)
            return (ViewGroup) adRequest.getAdView();
        return null;
    }

    @Override
    public AdSdk getSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Override
    public AdSizeConfig getAdRequestFormat() {
        return adRequest.getAdSizeConfig(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getAdRequestSdk() {
        return adRequest.getMediationSdk();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The loaded ad is held weakly so this wrapper does not keep it alive.
        adWrapper.setReference(new WeakReference<>(ad));
    }

    @Override
    public String getCreativeId(Object ad) {
        // The request's creative id is preferred, and the handler's value is used only when the
        // request gives an empty or null one.
        return !TextUtils.isEmpty(adRequest.getCreativeId(getAdRequestSdk(), getSdk())) ? adRequest.getCreativeId(getAdRequestSdk(), getSdk()) : adWrapper.getCreativeId();
    }
}
