/*
 * Adapts a Vungle fullscreen ad for verification by joining an AdInfo2 with a data holder that
 * reads from the ad's activity. Ids and size come from AdInfo2, and content-derived values such as
 * creative id, impression id and media type come from the holder using the current activity.
 * release resets both. onAdLoaded gives the holder the activity once one is available.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class VungleAdInstance extends WeakAdContainer implements AdFormatProvider {

    public final AdInfo2 adRef;
    public final VungleAdDataHolder verifier;

    public VungleAdInstance(Object view, AdInfo2 adRef, VungleAdDataHolder verifier) {
        setViewRef(new WeakReference<>(view));
        this.adRef = adRef;
        this.verifier = verifier;
    }

    @Override
    public void release() {
        super.release();

        // After the base release, the holder is reset and AdInfo2 drops its ad references.
        verifier.reset();
        adRef.clearReferences();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // Without an activity, the holder gets no reference at load.
        if (getActivity() == null) {
            return;
        }
        verifier.setReference(new WeakReference<>(getActivity()));
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return verifier;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.VUNGLE;
    }

    @Override
    public AdSdk getMediationSdk() {
        // The SDK recorded in AdInfo2 at construction, ignoring any override.
        return adRef.getAdSdk();
    }

    public String getImpressionId() {
        return verifier.getAdId(getActivity());
    }

    @Override
    public AdType getAdFormat() {
        return AdType.INTERSTITIAL_AD_JSON;
    }

    @Override
    public AdCreativeType getCreativeType() {
        return verifier.getMediaType();
    }

    @Override
    public String getCreativeId(Object ad) {
        // AdInfo2's creative id is used when its SDK is VUNGLE and the id is non-empty. Otherwise
        // the holder reads the id from the activity.
        return !TextUtils.isEmpty(adRef.matchSdk(getMediationSdk(), getAdSdk())) ? adRef.matchSdk(getMediationSdk(), getAdSdk()) : verifier.getCreativeId(getActivity());
    }

    @Override
    public String getAdUnitId() {
        // The placement id doubles as the ad unit id, so getAdUnitId and getPlacementId return the
        // same value.
        return adRef.getPlacementId();
    }

    @Override
    public String getAdUnitIdOverride() {
        return adRef.getAdUnitIdOverride();
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        // Falls back to a default interstitial size when AdInfo2 has none.
        return adRef.getSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public void clearAdState() {
        verifier.release();
    }

    @Override
    public String getAdContent() {
        return null;
    }

    @Override
    public String getPlacementId() {
        return adRef.getPlacementId();
    }

    @Override
    public String getVastContent() {
        return null;
    }
}
