/*
 * Adapts a Fyber rewarded VAST ad to the engine's container interface. The ad object is held
 * weakly by the base container, fixed identifiers come from adInfo, and per-ad content such as
 * HTML, video URL and creative id comes from adData. onAdLoaded fills adData by passing it a weak
 * reference to the ad. release tears down the base, adData and adInfo's references, while
 * clearAdState only releases adData.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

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
        super.release();
        adData.reset();
        adInfo.clearReferences();
    }

    @Override
    public AdType getAdFormat() {
        return AdType.REWARDED_AD_VAST;
    }

    @Override
    public void clearAdState() {
        adData.release();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return adData;
    }

    @Override
    public String getAdContent() {
        // A non-null extra takes precedence over adData's HTML content and is cast to String.
        if (adInfo.getExtra() != null)
            return (String) adInfo.getExtra();
        else return adData.getHtmlContent();
    }

    public String getImpressionId() {
        // The impression id is adData's ad URL.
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
    public String getVastContent() {
        return adData.getVideoUrl();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FYBER;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        // The size is looked up for the rewarded format.
        return adInfo.getSize(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @Override
    public void onAdLoaded(Object o) {
        adData.setReference(new WeakReference<>(o));
    }

    @Override
    public String getCreativeId(Object o) {
        return adData.getCreativeId();
    }

    @Override
    public String getAdUnitIdOverride() {
        return adInfo.getAdUnitIdOverride();
    }
}
