/*
 * An ironSource interstitial's data is held here: the ad behind a weak reference, its AdInfo2, and
 * an IronSourceCreativeId built from the config and the "placement_id" extra. onAdLoaded hands the
 * creative-id lookup a weak reference to the ad, and getCreativeId reads that lookup while
 * ignoring its argument. Ids and size come from adInfo. getAdSdk reports ironSource, while
 * getMediationSdk reports the SDK in adInfo.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * ironSource interstitial data: the ad is held weakly, its controller activity is bound once it
 * shows, and its creative id comes from the bid found under the "placement_id" extra.
 */
public class IronSourceAdEvents extends WeakAdContainer {

    public final AdInfo2 adInfo;
    public final IronSourceCreativeId creativeId;

    public IronSourceAdEvents(Object ad, AdInfo2 adInfo, IronSourceInterstitialConfig config) {
        setViewRef(new WeakReference<>(ad));
        this.adInfo = adInfo;
        // The lookup gets adInfo's SDK, the mediation side, not ironSource.
        this.creativeId = new IronSourceCreativeId(config, adInfo.getAdSdk(), AdFormat.INTERSTITIAL, adInfo.getExtraOrDefault("placement_id"));
    }

    @Override
    public void onAdLoaded(Object ad) {
        // Weak, so the lookup does not keep the ad alive.
        creativeId.setReference(new WeakReference<>(ad));
    }

    @Override
    public void release() {
        super.release();
        // release resets the lookup and clears adInfo's references, while clearAdState only
        // reloads the lookup.
        creativeId.reset();
        adInfo.clearReferences();
    }

    @Override
    public void clearAdState() {
        creativeId.reload();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.IRONSOURCE;
    }

    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getAdSdk();
    }

    @Override
    public String getCreativeId(Object ad) {
        return creativeId.getCreativeId();
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public String getAdUnitIdOverride() {
        return adInfo.getAdUnitIdOverride();
    }

    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adInfo.getSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return creativeId;
    }

    /**
     * No ad markup or VAST content is offered; both return null.
     */
    @Override
    public String getAdContent() {
        return null;
    }

    @Override
    public String getVastContent() {
        return null;
    }
}
