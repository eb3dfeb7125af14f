/*
 * Adapts an interstitial ad to WeakAdContainer, holding the ad weakly as the view reference and
 * delegating lookups to an AdInfo2 record and a CreativeHelper. The ad SDK is fixed to UNITY,
 * while the mediation SDK comes from adData. The creative id prefers a value adData gives for the
 * SDK pair and otherwise asks the helper after pointing it at the given object.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class UnityInterstitialAd2 extends WeakAdContainer {

    public final AdInfo2 adData;
    public final CreativeHelper creativeHelper;

    public UnityInterstitialAd2(Object unityAd, AdInfo2 adData) {
        super();
        // Held weakly, so this container does not keep the ad alive.
        this.setViewRef(new WeakReference<>((unityAd)));
        this.adData = adData;
        creativeHelper = new CreativeHelper(adData.getSdk());
    }

    @Override
    public AdSdk getMediationSdk() {
        return adData.getSdk();
    }

    @Override
    public void onAdLoaded(Object object) {
        creativeHelper.setReference(new WeakReference<>(object));
    }

    @Override
    public String getCreativeId(Object manager) {
        // matchSdk is called twice with the same arguments; a null or empty first result sends the
        // lookup to the helper instead.
        if(!TextUtils.isEmpty(adData.matchSdk(getMediationSdk(),getAdSdk())))
            return adData.matchSdk(getMediationSdk(),getAdSdk());
        // Replaces whatever onAdLoaded stored in the helper with the object passed here.
        creativeHelper.setReference(new WeakReference<>(manager));
        return creativeHelper.getCreativeId();
    }

    @Override
    public void release() {
        // The base release runs first, then the helper is reset and adData's references are
        // cleared.
        super.release();
        creativeHelper.reset();
        adData.clearReferences();
    }

    @Override
    public void clearAdState() {
        // Only the helper is refreshed, and adData is kept until release.
        creativeHelper.refresh();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return creativeHelper;
    }

    @Override
    public String getAdContent() {
        // Content comes from the helper applied to the stored view, while getVastContent always
        // returns null.
        return creativeHelper.resolveTag(getView());
    }

    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    /**
     * Same value as getAdUnitId.
     */
    public String getImpressionId() {
        return adData.getAdUnitId();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }


    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adData.getSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public String getAdUnitIdOverride() {
        return adData.getAdUnitIdOverride();
    }

    @Override
    public String getPlacementId() {
        return adData.getPlacementId();
    }

    @Override
    public String getVastContent() {
        return null;
    }
}
