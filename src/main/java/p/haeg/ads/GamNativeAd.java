package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * GAM native custom template ad, and all creative tracking is handed to NativeAdHelper.
 */
public class GamNativeAd extends BaseNativeAd {

    public final NativeAdHelper nativeHelper;
    /**
     * The sdk given here is stored, but getSdk always returns GAM and getNetwork uses adData.
     */
    public final AdSdk sdk;
    public final AdInfo2 adData;

    public GamNativeAd(AdSdk sdk, AdInfo2 adData, NativeAdOptions extension) {
        super();
        this.sdk = sdk;
        this.adData = adData;
        nativeHelper = new NativeAdHelper(adData.getSdk(), AdFormat.NATIVE, extension);
    }

    @Override
    public AdType getTemplateType() {
        // The template type depends on whether the helper found video on the loaded ad.
        return nativeHelper.hasVideo() ? AdType.NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO : AdType.NATIVE_CUSTOM_TEMPLATE_AD;
    }

    @Override
    public void prepareView() {

    }

    @Override
    public void attach(Activity activity) {

    }

    @Override
    public String resolveCreativeId() {
        return null;
    }

    @Override
    public String getCustomTag() {
        return null;
    }

    @Override
    public ViewGroup getContainer() {
        return null;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public void destroy() {
        // Destroy touches only the helper, and adData is released in release().
        nativeHelper.destroy();
    }

    @Override
    public AdReferenceHolder getCreativeTracker() {
        return nativeHelper;
    }

    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Override
    public String getAdId() {
        return adData.getAdId();
    }

    @Override
    public AdSdk getSdk() {
        return AdSdk.GAM;
    }

    @Override
    public AdSizeConfig getAdConfig() {
        return adData.getAdConfig(AdFormat.NATIVE);
    }

    @Override
    public AdSdk getNetwork() {
        return adData.getSdk();
    }

    @Override
    public void onAdLoaded(Object gamAdManagerView) {
        // The loaded view is held only weakly, so the helper does not keep it alive.
        nativeHelper.setReference(new WeakReference<>(gamAdManagerView));
    }

    @Override
    public String getCreativeIdFor(Object object) {
        return nativeHelper.getCreativeIdFor(object);
    }

    @Override
    public void release() {
        nativeHelper.release();
        adData.release();
    }
}
