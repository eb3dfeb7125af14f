package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Native wrapper for Facebook ads. It has no VAST content, so processVastContent reports such ads
 * as not verified.
 */
public class FacebookNativeAdWrapper extends BaseNativeAd {
    public final AdInfo2 adContent;
    public final FacebookNativeAd fbNativeAd;

    public FacebookNativeAdWrapper(AdInfo2 adContent) {
        this.adContent = adContent;
        this.fbNativeAd = new FacebookNativeAd(
                adContent.getMediationSdk(),
                AdFormat.NATIVE,
                AdObjectType.FACEBOOK_NATIVE_JSON
        );
    }

    @Override
    public AdType getAdType() {
        return AdType.NATIVE_AD;
    }

    @Override
    public void stopAd() {
        // Stopping refreshes the native ad session; releaseAd is what resets it.
        this.fbNativeAd.refresh();
    }

    @Override
    public AdReferenceHolder getAdSession() {
        return this.fbNativeAd;
    }

    @Override
    public String getAdPlacement() {
        return null;
    }

    @Override
    public String getMarkup() {
        // For this wrapper the markup is the native ad's request id.
        return this.fbNativeAd.getRequestId();
    }

    @Override
    public ViewGroup getPlayerView() {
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
    public String getAdUnitKey() {
        return adContent.getAdUnitKey();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public AdSizeConfig getCreativeType() {
        return adContent.getAdSizeConfig(AdFormat.NATIVE);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adContent.getMediationSdk();
    }

    @Override
    public void releaseAd() {
        fbNativeAd.reset();
        adContent.release();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // Held weakly so the wrapper does not keep the ad object alive.
        fbNativeAd.setReference(new WeakReference<>(adObject));
    }

    @Override
    public String getCreativeIdFor(Object adObject) {
        // Ignores adObject and returns the creative id of the current session.
        return this.fbNativeAd.getCreativeId();
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void setActivity(Activity activity) {
    }
}
