/*
 * Keeps a Unity banner for checking. The banner is passed in a WeakReference, and the resolver
 * gets its own reference only once the banner loads; the creative id and tag then come from the
 * resolver, and unit, placement, mediation SDK and size come from the ad info.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Unity banner data: the banner is held weakly, and its creative id and tag are found in it by the
 * resolver, with the Unity banner config.
 */
public class UnityBannerInfo extends WeakAdContainer {

    public final AdInfo2 adInfo;
    public final CreativeIdResolver resolver;

    /**
     * adInfo must not be null, since its SDK is read here to build the resolver.
     */
    public UnityBannerInfo(Object ad, AdInfo2 adInfo, AdNetworkConfigHolder config) {
        setViewRef(new WeakReference<>(ad));
        this.adInfo = adInfo;
        this.resolver = new CreativeIdResolver(config, adInfo.getAdSdk());
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The resolver gets its reference only here, not in the constructor.
        resolver.setReference(new WeakReference<>(ad));
    }

    @Override
    public void release() {
        super.release();
        resolver.reset();
        adInfo.clearReferences();
    }

    @Override
    public void clearAdState() {
        resolver.reloadConfig();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return resolver;
    }

    /**
     * The ad argument is not used; the id comes from the reference given on load.
     */
    @Override
    public String getCreativeId(Object ad) {
        return resolver.getCreativeId();
    }

    /**
     * The banner's tag is its content.
     */
    @Override
    public String getAdContent() {
        return resolver.resolveCreativeTag(getView());
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }

    @Override
    public AdSdk getMediationSdk() {
        // The ad SDK is always Unity; the mediation SDK is the one the ad info was built with.
        return adInfo.getAdSdk();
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
        return adInfo.getSize(AdFormat.BANNER);
    }

    @Override
    public String getVastContent() {
        return null;
    }
}
