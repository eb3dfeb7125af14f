/*
 * Fits a Facebook native ad to the BaseNativeAd contract: identity values come from the AdInfo2
 * content, and ad-object state lives in fbNativeAd. Placement id, container view and VAST content
 * are always null, and unbind and bindActivity do nothing.
 */
package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookNativeAdWrapper extends BaseNativeAd {
    public final AdInfo2 adContent;
    public final FacebookNativeAd fbNativeAd;

    public FacebookNativeAdWrapper(AdInfo2 adContent) {
        this.adContent = adContent;
        this.fbNativeAd = new FacebookNativeAd(
                adContent.getAdSdk(),
                AdFormat.NATIVE,
                AdObjectType.FACEBOOK_NATIVE_JSON
        );
    }

    @Override
    public AdType getAdFormat() {
        return AdType.NATIVE_AD;
    }

    @Override
    public void clearAdState() {
        // Stopping refreshes the native ad session; release is what resets it.
        this.fbNativeAd.refresh();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return this.fbNativeAd;
    }

    @Override
    public String getPlacementId() {
        return null;
    }

    @Override
    public String getAdContent() {
        // Returns fbNativeAd's request id as the ad content.
        return this.fbNativeAd.getRequestId();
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
    public String getAdUnitId() {
        return adContent.getAdUnitId();
    }

    @Override
    public String getAdUnitIdOverride() {
        return adContent.getAdUnitId();
    }

    @Override
    public AdSdk getAdSdk() {
        // Always FACEBOOK, while getMediationSdk reports the SDK recorded in the content.
        return AdSdk.FACEBOOK;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adContent.getSize(AdFormat.NATIVE);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adContent.getAdSdk();
    }

    @Override
    public void release() {
        fbNativeAd.clearPayload();
        adContent.clearReferences();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // Holds the ad only weakly, so this wrapper does not keep the ad object alive.
        fbNativeAd.setReference(new WeakReference<>(adObject));
    }

    @Override
    public String getCreativeId(Object adObject) {
        // The argument is ignored; the id comes from fbNativeAd.
        return this.fbNativeAd.getCreativeId();
    }

    @Override
    public void unbind() {
    }

    @Override
    public void bindActivity(Activity activity) {
    }
}
