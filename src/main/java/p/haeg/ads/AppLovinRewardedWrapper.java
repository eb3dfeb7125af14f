/*
 * Adapts an AppLovin rewarded ad to the format-provider interface. The ad view is held only
 * through a weak reference. Request facts such as ad unit, placement, size and mediation SDK come
 * from the AdInfo2. Creative facts such as HTML, VAST XML, creative id and type come from the
 * AdPayload, which also receives the loaded ad weakly in onAdLoaded.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AppLovinRewardedWrapper extends WeakAdContainer implements AdFormatProvider {
    public final AdInfo2 adRequest;
    public final AdPayload adHandler;
    public final AdType adType;


    public AppLovinRewardedWrapper(Object view, AdInfo2 adRequest, AdType adType, AdPayload adHandler) {
        setViewRef(new WeakReference<>(view));
        this.adRequest = adRequest;
        this.adType = adType;
        this.adHandler = adHandler;
    }

    @Override
    public void release() {
        // release clears the payload's ad and the request's references, while clearAdState only
        // calls the payload's own release.
        super.release();
        this.adHandler.clearAd();
        this.adRequest.clearReferences();
    }

    @Override
    public AdType getAdFormat() {
        return adType;
    }


    @Override
    public void clearAdState() {
        adHandler.release();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return adHandler;
    }

    @Override
    public String getAdContent() {
        return adHandler.getHtml();
    }


    @Override
    public AdCreativeType getCreativeType() {
        return adHandler.getAdType();
    }

    public String getImpressionId() {
        // No impression id is tracked for this format, so callers always get null.
        return null;
    }

    @Override
    public String getAdUnitId() {
        return adRequest.getAdUnitId();
    }

    @Override
    public String getPlacementId() {
        return adRequest.getPlacementId();
    }

    @Override
    public String getVastContent() {
        return adHandler.getXml();
    }

    @Override
    public AdSdk getAdSdk() {
        // The network is fixed to AppLovin, while getMediationSdk reports the request's SDK, which
        // can differ.
        return AdSdk.APPLOVIN;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adRequest.getSize(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adRequest.getAdSdk();
    }

    @Override
    public void onAdLoaded(Object ad) {
        adHandler.setReference(new WeakReference<>(ad));
    }

    @Override
    public String getCreativeId(Object ad) {
        // The ad argument is ignored; the id always comes from the payload.
        return adHandler.getCreativeId();
    }

    @Override
    public String getAdUnitIdOverride() {
        return adRequest.getAdUnitIdOverride();
    }
}
