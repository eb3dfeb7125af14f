/*
 * Supplies a Mintegral rewarded ad's details to the format-provider interface. Request facts come
 * from the AdInfo2, and creative facts come from a holder built in the constructor from the
 * config, the request's SDK, the rewarded format and the Mintegral rewarded object type. The
 * reported network is always Mintegral, while the mediation SDK is the request's.
 */
package p.haeg.ads;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Rewarded-ad container for Mintegral that keeps the view only weakly and delegates creative data
 * to a MintegralAdDataHolder.
 */
public class MintegralRewardedWrapper extends WeakAdContainer implements AdFormatProvider {
    public final AdInfo2 adRequest;
    public final MintegralAdDataHolder adWrapper;

    public MintegralRewardedWrapper(Object view, AdInfo2 adRequest, MaxRewardedConfig config) {
        setViewRef(new WeakReference<>(view));
        this.adRequest = adRequest;
        this.adWrapper = new MintegralAdDataHolder(config, adRequest.getAdSdk(),
                AdFormat.REWARDED, AdObjectType.MINTEGRAL_REWARDED_OBJECT);
    }

    @Override
    public void release() {
        super.release();
        // release resets the holder and clears the request's references, while clearAdState only
        // calls the holder's release.
        this.adWrapper.reset();
        this.adRequest.clearReferences();
    }

    @Override
    public AdType getAdFormat() {
        return AdType.REWARDED_AD_JSON;
    }


    @Override
    public void clearAdState() {
        adWrapper.release();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return adWrapper;
    }

    public String getWrapperCreativeId() {
        return adWrapper.getCreativeId();
    }


    @Override
    public AdCreativeType getCreativeType() {
        return adWrapper.getCreativeType();
    }

    public String getWrapperAdUnitId() {
        return adWrapper.getAdUnitId();
    }

    @Override
    public String getAdUnitId() {
        return adRequest.getAdUnitId();
    }

    @Override
    public String getAdUnitIdOverride() {
        return adRequest.getAdUnitIdOverride();
    }

    @Override
    public String getAdContent() {
        // No HTML is exposed here; VAST content comes from the holder's XML.
        return null;
    }

    @Override
    public ViewGroup getContainerView() {
        // There is a container only when the request's ad object is itself a ViewGroup; otherwise
        // null.
        if (adRequest.getAd() instanceof ViewGroup)
            return (ViewGroup) adRequest.getAd();
        return null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adRequest.getSize(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adRequest.getAdSdk();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The loaded ad is handed to the holder weakly, so the holder does not keep it alive.
        adWrapper.setReference(new WeakReference<>(ad));
    }

    @Override
    public String getCreativeId(Object ad) {
        // Prefers a non-empty value from matchSdk for the mediation and network pair, falling back
        // to the holder's creative id; the ad argument is not used.
        return !TextUtils.isEmpty(adRequest.matchSdk(getMediationSdk(), getAdSdk())) ? adRequest.matchSdk(getMediationSdk(), getAdSdk()) : adWrapper.getCreativeId();
    }

    @Override
    public String getPlacementId() {
        return adRequest.getPlacementId();
    }

    @Override
    public String getVastContent() {
        return adWrapper.getXml();
    }
}
