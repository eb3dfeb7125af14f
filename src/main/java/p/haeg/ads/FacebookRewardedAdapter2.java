/*
 * Exposes a Facebook rewarded ad: the container holds the ad weakly, and a
 * FacebookRewardedCreative built for the mediation SDK supplies the creative id, media type and
 * request id. The format is fixed to REWARDED_AD_JSON, and both getAdContent and getVastContent
 * return null. onAdLoaded gives the creative a weak reference to the loaded object. release resets
 * the creative and clears adInfo's references.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookRewardedAdapter2 extends WeakAdContainer implements AdFormatProvider {

    public final AdInfo2 adInfo;
    public final FacebookRewardedCreative adInstance;

    public FacebookRewardedAdapter2(Object ad, AdInfo2 adInfo) {
        setViewRef(new WeakReference<>(ad));
        this.adInfo = adInfo;
        // Built here, so each adapter owns its own creative.
        adInstance = new FacebookRewardedCreative(adInfo.getSdk());
    }

    @Override
    public String getCreativeId(Object ad) {
        // The argument is not used; the id comes from the creative.
        return adInstance.getCreativeId();
    }

    @Override
    public AdType getAdFormat() {
        return AdType.REWARDED_AD_JSON;
    }

    @Override
    public void clearAdState() {
        // Clearing state refreshes the creative's controller.
        adInstance.refreshController();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return adInstance;
    }

    @Override
    public String getAdContent() {
        return null;
    }

    @Override
    public AdCreativeType getCreativeType() {
        return adInstance.getMediaType();
    }

    /**
     * The impression id is the creative's request id.
     */
    public String getImpressionId() {
        return adInstance.getRequestId();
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
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adInfo.getSize(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @Override
    public void onAdLoaded(Object ad) {
        adInstance.setReference(new WeakReference<>(ad));
    }

    @Override
    public void release() {
        super.release();
        adInstance.reset();
        adInfo.clearReferences();
    }

    @Override
    public String getAdUnitIdOverride() {
        return adInfo.getAdUnitIdOverride();
    }

    @Override
    public String getVastContent() {
        return null;
    }
}
