package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Holds a Fyber rewarded ad weakly so the wrapper does not keep the ad alive after the network
 * drops it.
 */
public class FyberRewardedAdWrapper extends WeakAdContainer implements AdFormatProvider {

    public final AdInfo2 adInfo;
    public final InneractiveAdWrapper adData;

    public FyberRewardedAdWrapper(Object adObject, AdInfo2 adInfo, InneractiveAdWrapper adData) {
        super();
        setViewRef(new WeakReference<>(adObject));
        this.adInfo = adInfo;
        this.adData = adData;
    }

    @Override
    public void release() {
        // Resets both the ad data and the ad info, so neither may be used afterwards.
        super.release();
        adData.reset();
        adInfo.reset();
    }

    @Override
    public AdType getAdFormat() {
        return AdType.REWARDED_AD_VAST;
    }

    @Override
    public void onStop() {
        adData.release();
    }

    @Override
    public AdReferenceHolder getAdDataHolder() {
        return adData;
    }

    @Override
    public String getContent() {
        // A content string stored in adInfo takes precedence over the HTML taken from the ad data.
        if (adInfo.getAdObject() != null)
            return (String) adInfo.getAdObject();
        else return adData.getHtmlContent();
    }

    @Override
    public String getImpressionId() {
        return adData.getAdUrl();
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
    public String getRequestId() {
        // The video URL is what serves as the request id here.
        return adData.getVideoUrl();
    }

    @Override
    public AdSdk getSdk() {
        return AdSdk.FYBER;
    }

    @Override
    public AdSizeConfig getAdFormatConfig() {
        return adInfo.getConfig(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getSdkType() {
        return adInfo.getSdkType();
    }

    @Override
    public void onAdLoaded(Object o) {
        adData.setReference(new WeakReference<>(o));
    }

    @Override
    public String getCreativeId(Object o) {
        return adData.getCreativeId();
    }


}
