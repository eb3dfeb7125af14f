/*
 * Holds a weakly referenced InMobi interstitial ad together with its AdInfo2 impression and
 * exposes them through the WeakAdContainer accessors. Identifiers such as the placement and
 * override ids come from the impression. Content, impression id and the fallback creative id come
 * from interstitialHolder, an AdResponseData set up for INTERSTITIAL with
 * INMOBI_INTERSTITIAL_JSON. onAdLoaded stores the loaded object in that holder, and release clears
 * the base state, the holder and the impression's references.
 */
package p.haeg.ads;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiInterstitialWrapper extends WeakAdContainer{
    public final AdInfo2 impression;
    public final AdResponseData interstitialHolder;

    @Override
    public void clearAdState() {
    }

    public InMobiInterstitialWrapper(Object obj, AdInfo2 adInfo2, InterstitialConfigHolder interstitialConfigHolder) {
        // A weak reference, so this wrapper alone does not keep the ad object reachable.
        setViewRef(new WeakReference<Object>(obj));
        this.impression = adInfo2;
        interstitialHolder = new AdResponseData(interstitialConfigHolder, adInfo2.getAdSdk(), AdFormat.INTERSTITIAL, AdObjectType.INMOBI_INTERSTITIAL_JSON);
    }

    @Override
    public void release() {
        super.release();
        // Base release runs before the holder reset and the clearing of the impression's
        // references.
        interstitialHolder.reset();
        this.impression.clearReferences();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return interstitialHolder;
    }

    @Override
    public String getAdContent() {
        return this.interstitialHolder.getPubContent();
    }

    public String getImpressionId() {
        return this.interstitialHolder.getImpressionId();
    }

    @Override
    public String getAdUnitId() {
        return this.impression.getPlacementId();
    }

    @Override
    public String getAdUnitIdOverride() {
        return this.impression.getAdUnitIdOverride();
    }

    @Override
    public ViewGroup getContainerView() {
        // Only a ViewGroup ad has a container; any other ad type gives null.
        return this.impression.getAd() instanceof ViewGroup ? (ViewGroup) this.impression.getAd() : null;
    }

    @Override
    public AdSdk getAdSdk() {
        // Fixed to INMOBI, while getMediationSdk reports the impression's SDK; both are passed to
        // matchSdk.
        return AdSdk.INMOBI;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return this.impression.getSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getMediationSdk() {
        return this.impression.getAdSdk();
    }

    @Override
    public void onAdLoaded(Object obj) {
        this.interstitialHolder.setReference(new WeakReference<Object>(obj));
    }

    @Override
    public String getCreativeId(Object obj) {
        // A non-empty id from matchSdk wins; a null or empty one (TextUtils treats both as empty)
        // falls back to the holder's creative id.
        if (!TextUtils.isEmpty(this.impression.matchSdk(getMediationSdk(), getAdSdk()))) {
            return this.impression.matchSdk(getMediationSdk(), getAdSdk());
        }
        return this.interstitialHolder.getCreativeId();
    }

    @Override
    public String getPlacementId() {
        return impression.getPlacementId();
    }

    @Override
    public String getVastContent() {
        return null;
    }
}
