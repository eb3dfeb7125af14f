/*
 * Adapts a loaded interstitial ad to the WeakAdContainer contract. The view is held weakly, ad
 * metadata is read from the AdInfo2 passed in, and the creative id comes from a creative resolver
 * that receives the view weakly once onAdLoaded runs. getAdSdk returns one fixed AdSdk constant,
 * while getMediationSdk reports whatever SDK the AdInfo2 holds. release clears the container's own
 * state first and then the AdInfo2 references.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AdColonyInterstitialWrapper2 extends WeakAdContainer {

    public final AdColonyCreativeResolver creativeResolver;
    public final AdInfo2 adInfo;

    public AdColonyInterstitialWrapper2(AdObjectType adObjectType, Object view, AdInfo2 adData, AdFormat formatType, BaseAdParams params) {
        this.setViewRef(new WeakReference<>(view));
        this.adInfo = adData;
        // The format passed in reaches only the resolver; the size lookup below always uses the
        // interstitial format.
        this.creativeResolver = new AdColonyCreativeResolver(formatType, params, adObjectType);
    }

    @Override
    public void onAdLoaded(Object viewInstance) {
        creativeResolver.setReference(new WeakReference<>(viewInstance));
    }

    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getAdSdk();
    }

    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return creativeResolver;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adInfo.getSize(AdFormat.INTERSTITIAL);
    }

    public String getImpressionId() {
        return null;
    }

    @Override
    public String getCreativeId(Object viewInstance) {
        var creativeId = creativeResolver.getCreativeId();
        // A null id from the resolver becomes an empty string, so this never returns null;
        // viewInstance is not used.
        return creativeId == null ? "" : creativeId;
    }

    @Override
    public void clearAdState() {
    }

    @Override
    public String getAdContent() {
        return null;
    }

    @Override
    public void release() {
        super.release();
        adInfo.clearReferences();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADCOLONY;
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
