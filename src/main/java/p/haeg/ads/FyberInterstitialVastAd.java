/*
 * Wraps a loaded interstitial VAST ad and holds the ad object only through a weak reference. It
 * answers format, SDK, content and identifier queries by passing them to two collaborators. The ad
 * unit wrapper supplies content, URLs and the creative id, and the metadata object supplies unit,
 * placement, size and mediation data. release tears down both collaborators after the base
 * container.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FyberInterstitialVastAd extends WeakAdContainer implements AdFormatProvider {

    public final InneractiveAdWrapper adUnit;
    public final AdInfo2 adMetadata;

    public FyberInterstitialVastAd(Object ad, AdInfo2 adMetadata, InneractiveAdWrapper adUnit) {
        // A weak reference does not keep the ad object alive once other references to it are gone.
        setViewRef(new WeakReference<>(ad));
        this.adMetadata = adMetadata;
        this.adUnit = adUnit;
    }

    @Override
    public void release() {
        super.release();
        adUnit.reset();
        adMetadata.clearReferences();
    }

    @Override
    public AdType getAdFormat() {
        return AdType.INTERSTITIAL_VAST;
    }

    @Override
    public void clearAdState() {
        // Unlike release, this frees only the ad unit, and the metadata keeps its references.
        adUnit.release();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return adUnit;
    }

    @Override
    public String getAdContent() {
        return adUnit.getHtmlContent();
    }

    public String getAdUrl() {
        return adUnit.getAdUrl();
    }

    @Override
    public String getAdUnitId() {
        return adMetadata.getAdUnitId();
    }

    public String getMetadataCreativeId() {
        return adMetadata.getCreativeId();
    }

    @Override
    public String getVastContent() {
        // Returns the ad unit's video URL, not a VAST document.
        return adUnit.getVideoUrl();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FYBER;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        // The size is always looked up with the INTERSTITIAL format.
        return adMetadata.getSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adMetadata.getAdSdk();
    }

    @Override
    public void onAdLoaded(Object ad) {
        adUnit.setReference(new WeakReference<>(ad));
    }

    @Override
    public String getCreativeId(Object ad) {
        // The ad argument is ignored, and the creative id comes from the ad unit.
        return adUnit.getCreativeId();
    }

    @Override
    public String getAdUnitIdOverride() {
        return adMetadata.getAdUnitIdOverride();
    }

    @Override
    public String getPlacementId() {
        return adMetadata.getPlacementId();
    }
}
