/*
 * Adapts a Mintegral banner to the status-adapter contract by delegating markup, impression,
 * creative and XML lookups to a MintegralAdDataHolder configured for banners and the mediating
 * SDK. The holder gets its data only after onAdLoaded passes it the loaded object. release
 * detaches the host view's hierarchy listener, clears the weak host reference and resets both the
 * holder and AdInfo2.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class MintegralBannerAdapter extends AbstractStatusAdapter {

    public final WeakReference<Object> hostRef;
    public final AdInfo2 host;
    public final MintegralAdDataHolder controller;

    public MintegralBannerAdapter(Object adObject, AdInfo2 adCore, BannerWebConfig bannerConfig) {
        this.hostRef = new WeakReference<>(adObject);
        this.host = adCore;
        // MINTEGRAL_BANNER_OBJECT is the object type the holder searches for inside the loaded ad.
        this.controller = new MintegralAdDataHolder(
                bannerConfig,
                adCore.getAdSdk(),
                AdFormat.BANNER,
                AdObjectType.MINTEGRAL_BANNER_OBJECT
        );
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
        return controller.getImpressionId();
    }

    @Override
    public String getAdContent() {
        // Ad content is the holder's markup, while getVastContent returns its XML.
        return controller.getAdMarkup();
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
        // Read from AdInfo2's ad rather than from hostRef; an ad that is not a ViewGroup yields
        // null.
        return host.getAd() instanceof ViewGroup ? (ViewGroup) host.getAd() : null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return host.getSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getMediationSdk() {
        return host.getAdSdk();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // Passes a new weak reference to the loaded object, not hostRef.
        controller.setReference(new WeakReference<>(adObject));
    }

    @Override
    public void release() {
        // The listener is removed before the reference is cleared, because afterwards the view can
        // no longer be reached.
        if (hostRef.get() != null && hostRef.get() instanceof ViewGroup) {
            ((ViewGroup) hostRef.get()).setOnHierarchyChangeListener(null);
        }
        hostRef.clear();
        controller.reset();
        host.clearReferences();
    }

    @Override
    public void bindActivity(Activity activity) {

    }

    @Override
    public void unbind() {

    }

    @Override
    public String getCreativeId(Object ad) {
        // A non-empty matchSdk result for this mediation/network pair wins over the creative id
        // the holder extracted.
        if (!TextUtils.isEmpty(host.matchSdk(getMediationSdk(), getAdSdk()))) {
            return host.matchSdk(getMediationSdk(), getAdSdk());
        }
        return controller.getCreativeId();
    }

    @Override
    public String getAdUnitIdOverride() {
        return host.getAdUnitIdOverride();
    }

    @Override
    public String getVastContent() {
        return controller.getXml();
    }
}
