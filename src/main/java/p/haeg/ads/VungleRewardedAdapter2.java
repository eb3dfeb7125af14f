/*
 * Wraps a rewarded ad and its AdInfo2 unit on top of WeakAdContainer, keeping the ad only as a
 * weak view reference. The constructor builds a VungleAdDataHolder, keyed by the placement id read
 * from the unit's bundle. Creative id, impression id and media type are then answered by that
 * holder, using the container's current activity. Other identifiers come from the unit, and
 * release() clears the base container, resets the holder and clears the unit's references.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class VungleRewardedAdapter2 extends WeakAdContainer implements AdFormatProvider {

    public final AdInfo2 adUnit;
    public final VungleAdDataHolder vungleAd;

    public VungleRewardedAdapter2(Object adRef, AdInfo2 adUnit, VungleConfig vungleConfig) {
        setViewRef(new WeakReference<Object>(adRef));
        this.adUnit = adUnit;

        // adUnit must already be assigned here, because readPlacementId reads its bundle.
        vungleAd = new VungleAdDataHolder(
                vungleConfig,
                adUnit.getSdk(),
                AdFormat.REWARDED,
                AdObjectType.VUNGLE_REWARDED_ADVERTISEMENT,
                readPlacementId()
        );
    }

    public final String readPlacementId() {
        // Looks up the bundle key that corresponds to "placementID", then returns that extra's
        // value, or the unit's default when it is absent.
        String placementKey = AdNetworkUtils.INSTANCE.findPlacementKey(adUnit.getBundle(), "placementID");
        return adUnit.getExtraOrDefault(placementKey);
    }

    @Override
    public void onAdLoaded(Object loadedAd) {
        // With no activity available, the holder keeps its previous reference.
        if (getActivity() == null) return;

        vungleAd.setReference(new WeakReference<Object>(getActivity()));
    }

    @Override
    public String getAdContent() {
        return null;
    }

    @Override
    public String getCreativeId(Object ad) {
        // The creative id is read through the current activity, which may be null.
        return vungleAd.getCreativeId(getActivity());
    }

    @Override
    public void clearAdState() {
        // Only releases the holder; release() below additionally resets it and clears the base
        // container and the unit.
        vungleAd.release();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return vungleAd;
    }

    @Override
    public void release() {
        super.release();
        vungleAd.reset();
        adUnit.clearReferences();
    }

    @Override
    public AdCreativeType getCreativeType() {
        return vungleAd.getMediaType();
    }

    public String getImpressionId() {
        return vungleAd.getAdId(getActivity());
    }

    @Override
    public AdType getAdFormat() {
        return AdType.REWARDED_AD_JSON;
    }

    @Override
    public String getAdUnitId() {
        return adUnit.getAdUnitId();
    }

    @Override
    public String getPlacementId() {
        return adUnit.getPlacementId();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.VUNGLE;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adUnit.getSize(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adUnit.getSdk();
    }

    @Override
    public String getAdUnitIdOverride() {
        return adUnit.getAdUnitIdOverride();
    }

    @Override
    public String getVastContent() {
        return null;
    }
}
