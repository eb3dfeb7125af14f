package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Banner adapter for Vungle ads, also reporting the ad format from its handler.
 */
public class VungleBannerAdapter2 extends AbstractStatusAdapter implements AdFormatProvider {

    public final WeakReference<Object> hostRef;
    public final AdInfo2 host;
    public final VungleBannerHandler controller;

    public VungleBannerAdapter2(Object adObject, AdInfo2 adCore, VungleAdHolder vungleAdHolder) {
        this.hostRef = new WeakReference<>(adObject);
        this.host = adCore;
        // resolvePlacementId reads host, so host must be assigned before this call.
        this.controller = new VungleBannerHandler(
                vungleAdHolder,
                adCore.getAdSdk(),
                resolvePlacementId());
    }

    @Override
    public AdFormatType getAdFormat() {
        return controller.getAdFormat();
    }

    @Override
    public void pause() {
        controller.release();
    }

    @Override
    public AdReferenceHolder getAdController() {
        return controller;
    }

    @Override
    public String getImpressionId() {
        return controller.getCreativeId(hostRef);
    }

    @Override
    public String getAdMarkup() {
        return controller.getAdMarkup(hostRef);
    }

    @Override
    public String getAdUnitId() {
        return host.getAdUnitId();
    }

    @Override
    public String getNetworkId() {
        return host.getNetworkId();
    }

    @Override
    public ViewGroup getAdContainer() {
        return host.getAdView() instanceof ViewGroup ? (ViewGroup) host.getAdView() : null;
    }

    @Override
    public AdSdk getSdk() {
        return AdSdk.VUNGLE;
    }

    @Override
    public AdSizeConfig getAdSize() {
        return host.getAdSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getMediationSdk() {
        return host.getAdSdk();
    }

    /**
     * Looks up the placement key in the host extras, default "placementID", then resolves its
     * value.
     */
    public final String resolvePlacementId() {
        String key = AdNetworkUtils.INSTANCE.findPlacementKey(host.getExtras(), "placementID");
        return host.resolveKey(key);
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @Override
    public void onAdLoaded(Object ad) {
        // Clears earlier state so a reload reads data from the new ad, then points at the host
        // object rather than the loaded one.
        controller.reset();
        controller.setReference(hostRef);
    }

    @Override
    public String getAdPlacement() {
        // No placement is reported from this adapter.
        return null;
    }

    @Override
    public String resolveCreativeId(Object ad) {
        // Configured placement wins over the creative id extracted from the host.
        if (!TextUtils.isEmpty(host.getPlacement(getMediationSdk(), getSdk()))) {
            return host.getPlacement(getMediationSdk(), getSdk());
        }
        return controller.resolveCreativeId(hostRef.get());
    }

    @Override
    public void destroy() {
        hostRef.clear();
        controller.reset();
        host.release();
    }

    @Override
    public void onResume() {

    }
}
