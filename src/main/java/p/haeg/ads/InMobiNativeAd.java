/*
 * Adapts an InMobi native ad to the BaseNativeAd contract. Creative data goes to an AdResponseData
 * that the constructor builds from the InMobi native JSON config, and placement, size and
 * mediation SDK come from the AdInfo2 wrapper. onAdLoaded hands the loaded object to that response
 * data, and after that the content, impression id and creative id can be read from it.
 * clearAdState and release both reset the response data, and release also clears the wrapper's
 * references.
 */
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
     * The ad argument is not stored. The loaded object reaches nativeController only through
     * onAdLoaded.
     */
    public InMobiNativeAd(Object ad, AdInfo2 data) {
        this.adWrapper = data;
        this.nativeController = new AdResponseData((NativeJsonAd) AdNetworkManager.getInstance().getAdObject(AdSdk.INMOBI, AdFormat.NATIVE),
                this.adWrapper.getAdSdk(), AdFormat.NATIVE, AdObjectType.INMOBI_NATIVE_JSON);
    }

    @Override
    public void bindActivity(Activity activity) {

    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return this.nativeController;
    }

    @Override
    public ViewGroup getContainerView() {
        return null;
    }

    @Override
    public String getAdContent() {
        return this.nativeController.getPubContent();
    }

    public String getImpressionId() {
        return this.nativeController.getImpressionId();
    }

    @Override
    public AdType getAdFormat() {
        return AdType.NATIVE_AD;
    }

    @Override
    public void clearAdState() {
        this.nativeController.reset();
    }

    @Override
    public String getAdUnitId() {
        return this.adWrapper.getPlacementId();
    }

    @Override
    public String getPlacementId() {
        return this.adWrapper.getPlacementId();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adWrapper.getSize(AdFormat.NATIVE);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adWrapper.getAdSdk();
    }

    @Override
    public void onAdLoaded(Object newRef) {
        this.nativeController.setReference(new WeakReference<>(newRef));
    }

    /**
     * The argument is ignored. The id comes from the reference set in onAdLoaded.
     */
    @Override
    public String getCreativeId(Object newRef) {
        return nativeController.getCreativeId();
    }

    @Override
    public void release() {
        // Resets the creative data before clearing the wrapper, so nothing read afterwards refers
        // to the released ad.
        nativeController.reset();
        adWrapper.clearReferences();
    }


    @Override
    public void unbind() {

    }

    @Override
    public String getAdUnitIdOverride() {
        return adWrapper.getAdUnitIdOverride();
    }

    @Override
    public String getVastContent() {
        // This native wrapper produces no VAST content, so callers get null.
        return null;
    }
}
