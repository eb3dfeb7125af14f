package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Rewarded wrapper backed by its own FacebookAdInstance. This adapter exposes no ad markup or
 * extras.
 */
public class FacebookRewardedAdapter2 extends WeakAdContainer implements AdFormatProvider {

    public final AdInfo2 adInfo;
    public final FacebookAdInstance adInstance;

    public FacebookRewardedAdapter2(Object ad, AdInfo2 adInfo) {
        setViewRef(new WeakReference<>(ad));
        this.adInfo = adInfo;
        // Built from adInfo's network SDK, so adInfo must be non-null here.
        adInstance = new FacebookAdInstance(adInfo.getSdk());
    }

    @Override
    public String resolveCreativeId(Object ad) {
        return adInstance.getCreativeId();
    }

    @Override
    public AdType getAdFormat() {
        return AdType.REWARDED_AD_JSON;
    }

    @Override
    public void stop() {
        adInstance.onStop();
    }

    @Override
    public AdReferenceHolder getAdRenderer() {
        return adInstance;
    }

    @Override
    public String getAdDataUrl() {
        return null;
    }

    @Override
    public String getAdExtra() {
        return null;
    }

    @Override
    public AdCreativeType getStatus() {
        return adInstance.getStatus();
    }

    @Override
    public String getCreativeTitle() {
        return adInstance.getCreativeTitle();
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public String getPlacement() {
        return adInfo.getPlacement();
    }

    @Override
    public AdSdk getSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public AdSizeConfig getAdFormatInfo() {
        return adInfo.getAdFormatConfig(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getNetworkSdk() {
        return adInfo.getSdk();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // Holds the loaded ad weakly, and replaces any previous reference on each load.
        adInstance.setReference(new WeakReference<>(ad));
    }

    @Override
    public void release() {
        // Resets the instance and adInfo, but keeps the final references for later getters.
        super.release();
        adInstance.reset();
        adInfo.release();
    }
}
