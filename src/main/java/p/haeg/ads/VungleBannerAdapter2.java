/*
 * Adapts a Vungle banner to the status-adapter contract and also reports its ad format. It
 * delegates to a VungleBannerHandler built with the mediating SDK and a placement id resolved from
 * AdInfo2's bundle. onAdLoaded resets the handler and hands it the weak host reference; the
 * impression, content and creative getters then ask the handler, passing that reference or its
 * referent.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class VungleBannerAdapter2 extends AbstractStatusAdapter implements AdFormatProvider {

    public final WeakReference<Object> hostRef;
    public final AdInfo2 host;
    public final VungleBannerHandler controller;

    public VungleBannerAdapter2(Object adObject, AdInfo2 adCore, VungleAdHolder vungleAdHolder) {
        this.hostRef = new WeakReference<>(adObject);
        this.host = adCore;
        // resolvePlacementId reads host, so host must be assigned before this line.
        this.controller = new VungleBannerHandler(
                vungleAdHolder,
                adCore.getAdSdk(),
                resolvePlacementId());
    }

    @Override
    public AdType getAdFormat() {
        return controller.getAdFormat();
    }

    @Override
    public void clearAdState() {
        controller.release();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return controller;
    }

    public String getImpressionId() {
        // The impression id is taken from the handler's getCreativeId, given the weak host
        // reference.
        return controller.getCreativeId(hostRef);
    }

    @Override
    public String getAdContent() {
        // Ad content here is the handler's advertisement id for the host object.
        return controller.getAdvertisementId(hostRef);
    }

    @Override
    public String getAdUnitId() {
        return host.getAdUnitId();
    }

    @Override
    public String getPlacementId() {
        return host.getAdUnitId();
    }

    @Override
    public ViewGroup getContainerView() {
        return host.getAd() instanceof ViewGroup ? (ViewGroup) host.getAd() : null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.VUNGLE;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return host.getSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getMediationSdk() {
        return host.getAdSdk();
    }

    public final String resolvePlacementId() {
        // Finds which bundle key holds the placement, using placementID as the name to match, then
        // reads that key from AdInfo2's extras or its default.
        String key = AdNetworkUtils.INSTANCE.findPlacementKey(host.getBundle(), "placementID");
        return host.getExtraOrDefault(key);
    }

    @Override
    public void bindActivity(Activity activity) {

    }

    @Override
    public void onAdLoaded(Object ad) {
        // Resetting first discards data from any earlier ad before the new reference is set.
        controller.reset();
        controller.setReference(hostRef);
    }

    public String getAdditionalInfo() {
        return null;
    }

    @Override
    public String getCreativeId(Object ad) {
        // A non-empty matchSdk result takes precedence over the handler's own lookup.
        if (!TextUtils.isEmpty(host.matchSdk(getMediationSdk(), getAdSdk()))) {
            return host.matchSdk(getMediationSdk(), getAdSdk());
        }
        // After release the referent is null, and that null is what the handler receives.
        return controller.resolveCreativeId(hostRef.get());
    }

    @Override
    public void release() {
        hostRef.clear();
        controller.reset();
        host.clearReferences();
    }

    @Override
    public void unbind() {

    }

    @Override
    public String getAdUnitIdOverride() {
        return host.getAdUnitIdOverride();
    }

    @Override
    public String getVastContent() {
        return null;
    }
}
