package p.haeg.ads;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Wraps an InMobi interstitial, held weakly, and exposes its ids through the impression and an
 * AdResponseData holder.
 */
public class InMobiInterstitialWrapper extends WeakAdContainer{
    public final AdInfo2 impression;
    public final AdResponseData interstitialHolder;

    @Override
    public void onDestroy() {
    }

    public InMobiInterstitialWrapper(Object obj, AdInfo2 adInfo2, InterstitialConfigHolder interstitialConfigHolder) {
        // A weak reference, so this container does not keep the ad object alive.
        setViewRef(new WeakReference<Object>(obj));
        this.impression = adInfo2;
        interstitialHolder = new AdResponseData(interstitialConfigHolder, adInfo2.getAdSdk(), AdFormat.INTERSTITIAL, AdObjectType.INMOBI_INTERSTITIAL_JSON);
    }

    @Override
    public void release() {
        super.release();
        interstitialHolder.reset();
        this.impression.clearReferences();
    }

    @Override
    public AdReferenceHolder getAdWrapper() {
        return interstitialHolder;
    }

    @Override
    public String getCreativeId() {
        return this.interstitialHolder.getPubContent();
    }

    @Override
    public String getAdId() {
        return this.interstitialHolder.getImpressionId();
    }

    @Override
    public String getAdUnitId() {
        return this.impression.getPlacementId();
    }

    @Override
    public String getNetworkName() {
        return this.impression.getAdUnitIdOverride();
    }

    @Override
    public ViewGroup getContainerView() {
        // Returns null when the ad object is not a ViewGroup.
        return this.impression.getAd() instanceof ViewGroup ? (ViewGroup) this.impression.getAd() : null;
    }

    @Override
    public AdSdk getAdSdk() {
        // Always INMOBI, while getAdSdkType reports the impression's SDK. matchSdk compares the
        // two.
        return AdSdk.INMOBI;
    }

    @Override
    public AdSizeConfig getAdFormatInfo() {
        return this.impression.getSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getAdSdkType() {
        return this.impression.getAdSdk();
    }

    @Override
    public void onAdLoaded(Object obj) {
        this.interstitialHolder.setReference(new WeakReference<Object>(obj));
    }

    @Override
    public String getAdDisplayId(Object obj) {
        // Uses the matchSdk id when it is non-empty and otherwise falls back to the holder's
        // creative id. obj is ignored.
        if (!TextUtils.isEmpty(this.impression.matchSdk(getAdSdkType(), getAdSdk()))) {
            return this.impression.matchSdk(getAdSdkType(), getAdSdk());
        }
        return this.interstitialHolder.getCreativeId();
    }
}
