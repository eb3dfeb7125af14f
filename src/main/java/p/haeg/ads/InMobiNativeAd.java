package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiNativeAd extends BaseNativeAd {

    public final AdInfo2 adWrapper;
    public final AdResponseData nativeController;

    /**
     * The ad object is not stored here. The reference is set later by onAdLoaded.
     */
    public InMobiNativeAd(Object ad, AdInfo2 data) {
        this.adWrapper = data;
        // Assumes the object registered for InMobi native is a NativeJsonAd. Any other type throws
        // ClassCastException.
        this.nativeController = new AdResponseData((NativeJsonAd) AdNetworkManager.getInstance().getAdObject(AdSdk.INMOBI, AdFormat.NATIVE),
                this.adWrapper.getAdSdk(), AdFormat.NATIVE, AdObjectType.INMOBI_NATIVE_JSON);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public AdReferenceHolder getAdRef() {
        return this.nativeController;
    }

    @Override
    public ViewGroup getContainerView() {
        return null;
    }

    @Override
    public String getCreativeName() {
        return null;
    }

    @Override
    public String getCreativeKey() {
        return this.nativeController.getPubContent();
    }

    @Override
    public String getCreativeData() {
        return this.nativeController.getImpressionId();
    }

    @Override
    public AdType getAdType() {
        return AdType.NATIVE_AD;
    }

    @Override
    public void clearCreative() {
        this.nativeController.reinit();
    }

    @Override
    public String getAdUnitId() {
        return this.adWrapper.getPlacementId();
    }

    @Override
    public String getPlacementId() {
        return this.adWrapper.getAdUnitIdOverride();
    }

    @Override
    public AdSdk getSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    public AdSizeConfig getAdFormatInfo() {
        return adWrapper.getSize(AdFormat.NATIVE);
    }

    @Override
    public AdSdk getNetworkSdk() {
        return adWrapper.getAdSdk();
    }

    @Override
    public void onAdLoaded(Object newRef) {
        // Held through a WeakReference, so the controller does not keep the ad alive.
        this.nativeController.setReference(new WeakReference<>(newRef));
    }

    @Override
    public String getCreativeIdFor(Object newRef) {
        // The argument is ignored. The id comes from the last loaded response.
        return nativeController.getCreativeId();
    }

    @Override
    public void release() {
        // Clears the parsed data and the ad info references. The wrapper itself stays usable for a
        // later onAdLoaded.
        nativeController.reset();
        adWrapper.clearReferences();
    }


    @Override
    public void onDetached() {

    }
}
