package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Unity interstitial wrapper that holds the ad object only through a weak reference.
 */
public class UnityInterstitialAd2 extends WeakAdContainer {

    public final AdInfo2 adData;
    public final CreativeHelper creativeHelper;

    public UnityInterstitialAd2(Object unityAd, AdInfo2 adData) {
        super();
        this.setViewRef(new WeakReference<>((unityAd)));
        this.adData = adData;
        creativeHelper = new CreativeHelper(adData.getSdk());
    }

    @Override
    public AdSdk getNetwork() {
        return adData.getSdk();
    }

    @Override
    public void onAdLoaded(Object object) {
        creativeHelper.setReference(new WeakReference<>(object));
    }

    @Override
    public String getCreativeIdFor(Object manager) {
        // A creative id stored in adData wins; the helper lookup runs only when that value is null
        // or empty.
        if(!TextUtils.isEmpty(adData.getStoredCreativeId(getNetwork(),getSdk())))
            return adData.getStoredCreativeId(getNetwork(),getSdk());
        // Pointing the helper at the given manager replaces whatever reference onAdLoaded set.
        creativeHelper.setReference(new WeakReference<>(manager));
        return creativeHelper.getCreativeId();
    }

    @Override
    public void release() {
        // Releases the base container first, then the helper, then the shared ad data.
        super.release();
        creativeHelper.release();
        adData.release();
    }

    @Override
    public void destroy() {
        // Destroy only clears the helper, and adData is kept until release.
        creativeHelper.clear();
    }

    @Override
    public AdReferenceHolder getCreativeTracker() {
        return creativeHelper;
    }

    @Override
    public String resolveCreativeId() {
        return creativeHelper.getCreativeIdFor(getView());
    }

    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Override
    public String getAdId() {
        return adData.getAdId();
    }

    @Override
    public AdSdk getSdk() {
        return AdSdk.UNITY;
    }


    @Override
    public String getCustomTag() {
        return null;
    }

    @Override
    public AdSizeConfig getAdConfig() {
        return adData.getAdConfig(AdFormat.INTERSTITIAL);
    }
}
