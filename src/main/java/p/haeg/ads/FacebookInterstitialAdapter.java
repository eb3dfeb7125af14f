/*
 * Describes a FACEBOOK interstitial ad with JSON data to the verification flow. It keeps a weak
 * reference to the ad, the AdInfo2 metadata, and a FacebookNativeAd holder whose reference is set
 * on load, refreshed by clearAdState and emptied on release. Ad unit, placement and mediation SDK
 * come from the metadata, while the media type and request id come from the holder.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookInterstitialAdapter extends WeakAdContainer implements AdFormatProvider {

    public final FacebookNativeAd fbAdWrapper;
    public final AdInfo2 adData;

    public FacebookInterstitialAdapter(Object adObject, AdInfo2 adData) {
        this.setViewRef(new WeakReference<>(adObject));
        this.adData = adData;
        this.fbAdWrapper = new FacebookNativeAd(adData.getAdSdk(), AdFormat.INTERSTITIAL, AdObjectType.FACEBOOK_INTERSTITIAL_JSON);
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adData.getSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adData.getAdSdk();
    }

    @Override
    public AdType getAdFormat() {
        return AdType.INTERSTITIAL_AD_JSON;
    }

    @Override
    public void onAdLoaded(Object adObject) {
        this.fbAdWrapper.setReference(new WeakReference<>(adObject));
    }

    @Override
    public void clearAdState() {
        fbAdWrapper.refresh();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return fbAdWrapper;
    }

    public String getImpressionId() {
        return fbAdWrapper.getRequestId();
    }

    @Override
    public String getAdUnitId() {
        return adData.getPlacementId();
    }

    @Override
    public String getAdUnitIdOverride() {
        return adData.getAdUnitIdOverride();
    }

    @Override
    public AdCreativeType getCreativeType() {
        return fbAdWrapper.getMediaType();
    }

    @Override
    public String getCreativeId(Object adObject) {
        // Prefers the creative id that adData.matchSdk gives for the mediation and FACEBOOK SDK
        // pair. When that is null or empty, it falls back to the holder's id. The adObject
        // argument is unused.
        return !TextUtils.isEmpty(adData.matchSdk(getMediationSdk(), getAdSdk())) ? adData.matchSdk(getMediationSdk(), getAdSdk()) : fbAdWrapper.getCreativeId();
    }

    @Override
    public String getVastContent() {
        return null;
    }

    @Override
    public void release() {
        // Clears the base reference first, then the holder's payload and the metadata references.
        super.release();
        fbAdWrapper.clearPayload();
        adData.clearReferences();
    }

    @Override
    public String getPlacementId() {
        return adData.getPlacementId();
    }

    @Override
    public String getAdContent() {
        return null;
    }
}
