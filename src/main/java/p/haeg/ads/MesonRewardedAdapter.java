/*
 * Verifies rewarded ads that reach the app through Meson mediation. verifyAd checks that the
 * serving network is supported, registers the Meson SDK version, and builds an AdInfo2 from the
 * extras and versions. It then unwraps the network's own ad object by reflection and passes it to
 * a per-network handler created by AdNetworkRouter. The handler is kept in adNetworkHandler so
 * onAdDisplayed can forward the displayed ad to it; if no handler was created, display events are
 * ignored.
 */
package p.haeg.ads;

import ai.meson.sdk.MesonSdk;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.inmobi.ads.InMobiInterstitial;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;

import java.util.Map;

public class MesonRewardedAdapter extends AdVerifierBase {

    public MesonRewardedAdapter(MediationParams mediationParams) {
        super(mediationParams);
    }

    @Override
    public VerificationStatus verifyAd(Object ad, String sdkType, AdSdk adSdk, String adNetworkWrapperSdkVersion, String oakAdapterVersion, String adId, String adNetworkVersion, Map<String, Object> extras, TimeoutAdQualityListener timeoutAdQualityListener) {
        super.verifyAd(ad, sdkType, adSdk, adNetworkWrapperSdkVersion, oakAdapterVersion, adId, adNetworkVersion, extras, timeoutAdQualityListener);

        // An unsupported network stops here with AD_NETWORK_NOT_SUPPORTED only when a listener
        // exists; with a null listener, verification continues as if the network were supported.
        if (!AdNetworkManager.getInstance().isAdSupported(adSdk) && timeoutAdQualityListener != null) {
            timeoutAdQualityListener.onAdNotVerified(ad, AdFormat.REWARDED, DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED, adSdk.getId(), adSdk.getName(), System.currentTimeMillis());
            return VerificationStatus.DO_NOT_WAIT;
        }
        initSdk();
        // The ad unit id comes from extras["ad_unit_id"] via toString, or is an empty string when
        // extras are null or lack the key.
        AdInfo2 adInfo = createAdInfo(ad, extras != null && extras.containsKey("ad_unit_id") ? extras.get("ad_unit_id").toString() : "", sdkType);
        adInfo.setExtra(sdkType);
        // A non-null adNetworkVersion takes precedence over adId as the custom id.
        adInfo.setCustomId(adNetworkVersion == null ? adId : adNetworkVersion);
        adInfo.setExtras(extras, adFormat);
        adInfo.setAdUnitId(oakAdapterVersion);

        Object extractedAd = extractAdObject(ad, adSdk);
        AdEventListener visibilityTracker = AdNetworkRouter.createRewardedAdapter(adSdk, new AdNetworkParams(eventsBridge, adInfo, extractedAd, eventBus, null, timeoutAdQualityListener, null, null, null));
        // Assigned even when null, which replaces any handler left over from an earlier
        // verification.
        adNetworkHandler = visibilityTracker;
        if (visibilityTracker != null) {
            visibilityTracker.onAdLoaded(extractedAd);
            return adNetworkHandler.getVerificationStatus();
        }
        return VerificationStatus.DO_NOT_WAIT;
    }

    public void initSdk() {
        // Runs on every verifyAd call, not just once.
        AdNetworkManager.getInstance().registerSdkVersion(AdSdk.MESON, MesonSdk.Companion.getSDKVersion());
    }

    @Override
    public void onAdDisplayed(Object ad, String sdkType, AdSdk adSdk, String adNetworkWrapperSdkVersion, String oakAdapterVersion, String adId, String adNetworkVersion, Map<String, Object> extras, AdQualityListener adQualityListener) {
        super.onAdDisplayed(ad, sdkType, adSdk, adNetworkWrapperSdkVersion, oakAdapterVersion, adId, adNetworkVersion, extras, adQualityListener);
        if (adNetworkHandler != null) {
            adNetworkHandler.onAdObjectReady(ad);
        }
    }

    public AdInfo2 createAdInfo(Object unverifiedAd, String adUnitId, Object unverifiedAdObject) {
        // Only unverifiedAd and adUnitId are used; the third argument, which verifyAd fills with
        // sdkType, is ignored.
        return new AdInfo2(AdSdk.MESON, unverifiedAd, AdFormat.REWARDED, adUnitId);
    }

    // Finds the ad network's own ad object inside the mediated one, if its SDK is present
    public Object extractAdObject(Object ad, AdSdk adSdk) {
        // Each case checks that the network's class can be loaded before searching and casting, so
        // a missing SDK falls through to the original ad. The same argument 3 is passed to every
        // search.
        switch (adSdk) {
            case MINTEGRAL:
                if (CommonUtils.isClassAvailable("com.mbridge.msdk.out.MBBidRewardVideoHandler")) {
                    MBBidRewardVideoHandler mintegralObject = (MBBidRewardVideoHandler) ReflectionUtils.findObject(MBBidRewardVideoHandler.class, ad, Integer.valueOf(3));
                    if (mintegralObject != null) return mintegralObject;
                }
                break;
            case FACEBOOK:
                if (CommonUtils.isClassAvailable("com.facebook.ads.RewardedVideoAd")) {
                    RewardedVideoAd fbObject = (RewardedVideoAd) ReflectionUtils.findObject(RewardedVideoAd.class, ad, Integer.valueOf(3));
                    if (fbObject != null) return fbObject;
                }
                break;
            case ADMOB:
                if (CommonUtils.isClassAvailable("com.google.android.gms.ads.rewarded.RewardedAd")) {
                    RewardedAd admobObject = (RewardedAd) ReflectionUtils.findObject(RewardedAd.class, ad, Integer.valueOf(3));
                    if (admobObject != null) return admobObject;
                }
                break;
            // GAM and ADMOB both search for the same RewardedAd class.
            case GAM:
                if (CommonUtils.isClassAvailable("com.google.android.gms.ads.rewarded.RewardedAd")) {
                    RewardedAd gamObject = (RewardedAd) ReflectionUtils.findObject(RewardedAd.class, ad, Integer.valueOf(3));
                    if (gamObject != null) return gamObject;
                }
                break;
            case INMOBI:
                if (CommonUtils.isClassAvailable("com.inmobi.ads.InMobiInterstitial")) {
                    // Unlike the other cases, InMobi uses the findObject overload keyed by
                    // AdObjectType.INMOBI_REWARDED_OBJECT.
                    InMobiInterstitial inMobiObject = (InMobiInterstitial) ReflectionUtils.findObject(AdObjectType.INMOBI_REWARDED_OBJECT, InMobiInterstitial.class, ad, Integer.valueOf(3));
                    if (inMobiObject != null) return inMobiObject;
                }
                break;
            default:
                break;
        }
        // A network without a case, a missing SDK class or a failed search each return the
        // mediated ad unchanged.
        return ad;
    }
}
