/*
 * Exposes a Chartboost interstitial to the monitoring layer, with the ad held weakly by
 * WeakAdContainer and the creative data read from the ChartboostAdData passed in. Identity fields
 * come from adInfo, and the format is whatever AdType the caller supplied. onAdLoaded points the
 * instance at the Activity that shows the ad. release runs the base release, then resets the
 * instance and clears adInfo's references.
 */
package p.haeg.ads;

import android.app.Activity;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostInterstitialAdapter2 extends WeakAdContainer implements AdFormatProvider {

    public final AdInfo2 adInfo;
    public final AdType adConfigType;
    public final ChartboostAdData adInstance;

    public ChartboostInterstitialAdapter2(Object ad, AdInfo2 adInfo, AdType adConfigType, ChartboostAdData adInstance) {
        setViewRef(new WeakReference<>(ad));
        this.adInfo = adInfo;
        this.adConfigType = adConfigType;
        this.adInstance = adInstance;
    }

    @Override
    public String getCreativeId(Object ad) {
        // A non-empty id that adInfo matches for this mediation and ad SDK pair wins; a null or
        // empty one falls back to the instance's own id.
        String creativeId = adInfo.matchSdk(getMediationSdk(), getAdSdk());
        if (creativeId != null && !creativeId.isEmpty()) {
            return creativeId;
        }
        return adInstance.getCreativeId();
    }

    @Override
    public AdType getAdFormat() {
        return adConfigType;
    }

    @Override
    public void clearAdState() {
        // Clearing state is handed to the instance's onResume.
        adInstance.onResume();
    }

    @Override
    public AdReferenceHolder<?> getReferenceHolder() {
        return adInstance;
    }

    @Override
    public String getAdContent() {
        return adInstance.getAdMarkup();
    }

    @Override
    public AdCreativeType getCreativeType() {
        // A missing instance reports UNKNOWN.
        return adInstance != null ? adInstance.getAdType() : AdCreativeType.UNKNOWN;
    }

    public String getCreativeTitle() {
        // The title here is the instance's impression id.
        return adInstance.getImpressionId();
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Override
    public String getVastContent() {
        return adInstance.getDecodedAd();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adInfo.getSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // An Activity argument becomes the instance's reference directly; otherwise the
        // container's current activity is used, and nothing is set when that is null.
        if (ad instanceof Activity) {
            adInstance.setReference(new WeakReference<>(ad));
            return;
        }
        if (getActivity() != null) {
            adInstance.setReference(new WeakReference<>(getActivity()));
        }
    }

    @Override
    public void release() {
        super.release();
        adInstance.reset();
        adInfo.clearReferences();
    }

    @Override
    public String getAdUnitIdOverride() {
        return adInfo.getAdUnitIdOverride();
    }
}
