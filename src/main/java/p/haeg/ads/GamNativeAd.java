/*
 * Adapts a native ad to the BaseNativeAd contract by forwarding most lookups to an AdInfo2 record
 * and a NativeAdHelper. onAdLoaded gives the loaded object to the helper as a weak reference, and
 * the helper then decides the reported ad type. The content, container and VAST getters return
 * null, and bindActivity and unbind do nothing.
 */
package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class GamNativeAd extends BaseNativeAd {

    public final NativeAdHelper nativeHelper;
    public final AdSdk sdk;
    public final AdInfo2 adData;

    public GamNativeAd(AdSdk sdk, AdInfo2 adData, NativeReflectionIds extension) {
        super();
        this.sdk = sdk;
        this.adData = adData;
        // The helper is keyed by adData's SDK, not by the sdk argument, and always uses the NATIVE
        // format.
        nativeHelper = new NativeAdHelper(adData.getSdk(), AdFormat.NATIVE, extension);
    }

    @Override
    public AdType getAdFormat() {
        // Chooses the with-video template type only when the helper reports video.
        return nativeHelper.hasVideo() ? AdType.NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO : AdType.NATIVE_CUSTOM_TEMPLATE_AD;
    }

    @Override
    public void unbind() {

    }

    @Override
    public void bindActivity(Activity activity) {

    }

    @Override
    public String getAdContent() {
        return null;
    }

    @Override
    public ViewGroup getContainerView() {
        return null;
    }

    @Override
    public String getVastContent() {
        return null;
    }

    @Override
    public void clearAdState() {
        // This touches only the helper, and adData is released in release().
        nativeHelper.reset();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return nativeHelper;
    }

    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    /**
     * Returns the same value as getAdUnitId.
     */
    public String getImpressionId() {
        return adData.getAdUnitId();
    }

    /**
     * Fixed to GAM whatever the sdk field holds; getMediationSdk reports adData's SDK instead.
     */
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.GAM;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adData.getSize(AdFormat.NATIVE);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adData.getSdk();
    }

    @Override
    public void onAdLoaded(Object gamAdManagerView) {
        // Held weakly, so the helper does not keep the loaded object alive.
        nativeHelper.setReference(new WeakReference<>(gamAdManagerView));
    }

    @Override
    public String getCreativeId(Object object) {
        // The creative id comes from the object passed here, not from the one given to onAdLoaded.
        return nativeHelper.resolveUrl(object);
    }

    @Override
    public void release() {
        nativeHelper.reset();
        adData.clearReferences();
    }

    @Override
    public String getAdUnitIdOverride() {
        return adData.getAdUnitIdOverride();
    }

    @Override
    public String getPlacementId() {
        return adData.getPlacementId();
    }
}
