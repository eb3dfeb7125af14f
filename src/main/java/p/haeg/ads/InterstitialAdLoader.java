/*
 * Verifies a loaded interstitial by routing it to a network-specific adapter. verifyAd runs the
 * base verification and reports unsupported networks. It then registers the Meson SDK version and
 * builds an AdInfo2 from the cache key, adapter keys and map. Next it unwraps the network's own ad
 * object through a reflective search and gives both to an adapter from AdNetworkRouter, returning
 * that adapter's status. onAdDisplayed later forwards the displayed ad to the same stored adapter,
 * so verifyAd must run first.
 */
package p.haeg.ads;

import ai.meson.sdk.MesonSdk;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.inmobi.ads.InMobiInterstitial;
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler;

import java.util.Map;

public class InterstitialAdLoader extends AdVerifierBase {

    public InterstitialAdLoader(MediationParams params) {
        super(params);
    }

    @Override
    public VerificationStatus verifyAd(Object ad, String cacheKey, AdSdk adSdk, String mediation, String adUnitId, String fallbackAdapterKey, String loaderAdapterKey, Map<String, Object> map, TimeoutAdQualityListener listener) {
        super.verifyAd(ad, cacheKey, adSdk, mediation, adUnitId, fallbackAdapterKey, loaderAdapterKey, map, listener);
        // With a listener, an unsupported network is reported and DO_NOT_WAIT is returned. Without
        // one, verification continues anyway.
        if (!AdNetworkManager.getInstance().isAdSupported(adSdk)) {
            if (listener != null) {
                listener.onAdNotVerified(ad,
                        AdFormat.INTERSTITIAL,
                        DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                        adSdk.getId(), adSdk.getName(),
                        System.currentTimeMillis());
                return VerificationStatus.DO_NOT_WAIT;
            }
        }
        registerSdkVersion();
        String adUnit = "";
        // The map's "ad_unit_id" value, as text, seeds the request, otherwise an empty string. The
        // adUnitId argument is then applied through setAdUnitId.
        if(map != null && map.containsKey("ad_unit_id")) {
            adUnit = map.get("ad_unit_id").toString();
        }
        AdInfo2 adInfo = createAdRequest(ad, adUnit, cacheKey);
        adInfo.setExtra(cacheKey);
        // The loader's adapter key wins, and the fallback key is used only when that is null.
        adInfo.setCustomId(loaderAdapterKey != null ? loaderAdapterKey : fallbackAdapterKey);
        adInfo.setExtras(map, adFormat);
        adInfo.setAdUnitId(adUnitId);
        Object adObject = resolveAdObject(ad, adSdk);
        AdNetworkParams params = new AdNetworkParams(
                eventsBridge,
                adInfo,
                adObject,
                eventBus,
                null,
                listener,
                null,
                null,
                null
        );
        // The adapter is kept in a field for onAdDisplayed. A null result, meaning no interstitial
        // adapter for this network, ends in DO_NOT_WAIT.
        adNetworkHandler = AdNetworkRouter.createInterstitialAdapter(adSdk, params);
        if (adNetworkHandler != null) {
           // The adapter receives the unwrapped object, so it sees the network's own ad type
           // whenever one was found.
           adNetworkHandler.onAdLoaded(adObject);
           return adNetworkHandler.getVerificationStatus();
        }
        return VerificationStatus.DO_NOT_WAIT;
    }

    public void registerSdkVersion() {
        // Registers Meson's version whichever network adSdk names.
        AdNetworkManager.getInstance().registerSdkVersion(AdSdk.MESON, MesonSdk.Companion.getSDKVersion());
    }

    @Override
    public void onAdDisplayed(Object ad, String cacheKey, AdSdk adSdk, String mediation, String adUnitId, String fallbackAdapterKey, String loaderAdapterKey, Map<String, Object> map, AdQualityListener listener) {
        super.onAdDisplayed(ad, cacheKey, adSdk, mediation, adUnitId, fallbackAdapterKey, loaderAdapterKey, map, listener);
        // The handler is null if verifyAd found no adapter or was never called, so completion is
        // forwarded only when one exists.
        if (adNetworkHandler != null) {
            adNetworkHandler.onAdObjectReady(ad);
        }
    }

    public AdInfo2 createAdRequest(Object ad, String adUnitId, Object cacheKey) {
        // Always tagged as Meson and interstitial; the cacheKey argument is not used here.
        return new AdInfo2(AdSdk.MESON, ad, AdFormat.INTERSTITIAL, adUnitId);
    }

    public Object resolveAdObject(Object adObject, AdSdk sdk) {
        // Starts as the given object, so networks not listed, or searches that find nothing,
        // return the input unchanged.
        Object resultAd = adObject;
        switch (sdk) {
            case ADMOB:
                // The typed lookup runs only when the class can be found by name, so this branch
                // does nothing when that network's classes are not on the classpath. The search is
                // passed a depth of 3.
                if (CommonUtils.isClassAvailable("com.google.android.gms.ads.interstitial.InterstitialAd")) {
                    InterstitialAd wrappedAd = ReflectionUtils.findObject(InterstitialAd.class, adObject, 3);
                    if (wrappedAd != null) {
                        resultAd = wrappedAd;
                    }
                }
                break;
            case GAM:
                if (CommonUtils.isClassAvailable("com.google.android.gms.ads.admanager.AdManagerInterstitialAd")) {
                    AdManagerInterstitialAd wrappedAd = ReflectionUtils.findObject(AdManagerInterstitialAd.class, adObject, 3);
                    if (wrappedAd != null) {
                        resultAd = wrappedAd;
                    }
                }
                break;
            case FACEBOOK:
                if (CommonUtils.isClassAvailable("com.facebook.ads.InterstitialAd")) {
                    com.facebook.ads.InterstitialAd wrappedAd = ReflectionUtils.findObject(com.facebook.ads.InterstitialAd.class, adObject, 3);
                    if (wrappedAd != null) {
                        resultAd = wrappedAd;
                    }
                }
                break;
            case MINTEGRAL:
                if (CommonUtils.isClassAvailable("com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler")) {
                    MBBidInterstitialVideoHandler wrappedAd = ReflectionUtils.findObject(MBBidInterstitialVideoHandler.class, adObject, 3);
                    if (wrappedAd != null) {
                        resultAd = wrappedAd;
                    }
                }
                break;
            case INMOBI:
                if (CommonUtils.isClassAvailable("com.inmobi.ads.InMobiInterstitial")) {
                    // InMobi uses the overload that also takes an AdObjectType, and returns the
                    // match directly instead of through resultAd.
                    InMobiInterstitial wrappedAd = ReflectionUtils.findObject(AdObjectType.INMOBI_INTERSTITIAL_OBJECT, InMobiInterstitial.class, adObject, 3);
                    if (wrappedAd != null) {
                        return wrappedAd;
                    }
                }
                break;
        }
        return resultAd;
    }


}
