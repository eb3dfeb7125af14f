package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Banner adapter for Mintegral ads; the host ad object is held weakly.
 */
public class MintegralBannerAdapter extends AbstractStatusAdapter {

    public final WeakReference<Object> hostRef;
    public final AdInfo2 host;
    public final MintegralBannerHandler controller;

    public MintegralBannerAdapter(Object adObject, AdInfo2 adCore, BannerWebConfig bannerConfig) {
        this.hostRef = new WeakReference<>(adObject);
        this.host = adCore;
        this.controller = new MintegralBannerHandler(
                bannerConfig,
                adCore.getAdSdk(),
                AdFormat.BANNER,
                AdObjectType.MINTEGRAL_BANNER_OBJECT
        );
    }

    @Override
    public void pause() {
        controller.pause();
    }

    @Override
    public AdReferenceHolder getAdController() {
        return controller;
    }

    @Override
    public String getImpressionId() {
        return controller.getImpressionId();
    }

    @Override
    public String getAdMarkup() {
        return controller.getAdMarkup();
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
        // Container comes from the host's ad view, not from hostRef; null when that view is not a
        // ViewGroup.
        return host.getAdView() instanceof ViewGroup ? (ViewGroup) host.getAdView() : null;
    }

    @Override
    public AdSdk getSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Override
    public AdSizeConfig getAdSize() {
        return host.getAdSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getMediationSdk() {
        return host.getAdSdk();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        controller.setReference(new WeakReference<>(adObject));
    }

    @Override
    public void destroy() {
        // Listener removed before the reference is cleared, because afterwards the view is
        // unreachable.
        if (hostRef.get() != null && hostRef.get() instanceof ViewGroup) {
            ((ViewGroup) hostRef.get()).setOnHierarchyChangeListener(null);
        }
        hostRef.clear();
        controller.reset();
        host.release();
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public String resolveCreativeId(Object ad) {
        // A placement configured for this mediation and network pair takes precedence over the
        // creative id read from the ad.
        if (!TextUtils.isEmpty(host.getPlacement(getMediationSdk(), getSdk()))) {
            return host.getPlacement(getMediationSdk(), getSdk());
        }
        return controller.getCreativeId();
    }

}
