/*
 * Maps the mediation SDK in the given params to its rewarded ad type, running the validator with a
 * case-specific message where a case calls for it. It then writes that type and the REWARDED
 * format onto the params and builds the controller from them. The params object is changed in
 * place, so the caller's instance carries the chosen type afterwards. An SDK with no case throws
 * UnsupportedFormatException before anything is written.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.adformat.AdFormat;

public class RewardedAdFactory {
    /**
     * Not every case validates: several set the type with no validate call, so a missing listener
     * for those is not caught here.
     */
    public static AdController createRewardedAd(MediationParams mediationParams) throws UnsupportedFormatException {
        NativeAdType adType;
        switch (mediationParams.getMediationSdk()) {
            case ADMOB:
                // If validate throws, the params are left unchanged, because setAdType and
                // setAdFormat run only after the switch.
                AdValidator.validate(mediationParams, "AdMob Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener");
                adType = NativeAdType.ADMOB_REWARDED_AD;
                break;
            case APPODEAL:
                adType = NativeAdType.APPDEAL_REWARDED;
                break;
            case AUTOMATTIC:
                adType = NativeAdType.AUTOMATTIC_REWARDED;
                break;
            // These two enum values share one branch, one message and one ad type.
            case APPLOVIN:
            case MAX:
                AdValidator.validate(mediationParams, "AppLovin Rewarded Ad Integration must have 'MaxRewardedAdListener' listener");
                adType = NativeAdType.MAX_REWARDED_AD;
                break;
            case CUSTOM:
                adType = NativeAdType.CUSTOM_REWARDED;
                break;
            case GAM:
                AdValidator.validate(mediationParams, "GAM Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener");
                adType = NativeAdType.GAM_REWARDED_AD;
                break;
            case FACEBOOK:
                AdValidator.validate(mediationParams, "Facebook Rewarded Video Ad Integration must have 'RewardedVideoAd' instance");
                adType = NativeAdType.FACEBOOK_REWARDED_AD;
                break;
            case IRONSOURCE:
                AdValidator.validate(mediationParams, "IronSource Rewarded Ad Integration must have 'RewardedVideoListener' listener");
                adType = NativeAdType.IRONSOURCE_REWARDED;
                break;
            case UNITY:
                AdValidator.validate(mediationParams, "Unity Rewarded Video Ad Integration must have 'UnityRewardedAd' instance");
                adType = NativeAdType.UNITY_REWARDED_AD;
                break;
            case MESON:
                adType = NativeAdType.MESON_REWARDED;
                break;
            case PANGLE:
                AdValidator.validate(mediationParams, "Pangle Rewarded Video Ad Integration must have [PAGRewardedAdLoadListener]");
                adType = NativeAdType.PANGLE_REWARDED;
                break;
            case INMOBI:
                adType = NativeAdType.INMOBI_REWARDED;
                break;
            case VUNGLE:
                AdValidator.validate(mediationParams, "Vungle Rewarded Video Ad Integration must have [com.vungle.ads.BaseAdListener]");
                adType = NativeAdType.VUNGLE_REWARDED_AD;
                break;
            case PREBID:
                adType = NativeAdType.PREBID_REWARDED;
                break;
            case FYBER:
                AdValidator.validate(mediationParams, "Fyber Rewarded Video Ad Integration must have 'FyberRewardedAd' instance");
                adType = NativeAdType.FYBER_REWARDED_AD;
                break;
            case MINTEGRAL:
                adType = NativeAdType.MINTEGRAL_REWARDED;
                break;
            case XMEDIATOR:
                adType = NativeAdType.XMEDIATOR_REWARDED;
                break;
            // For example, an SDK value with no case fails here, and its name appears in the
            // message.
            default:
                throw new UnsupportedFormatException("Unexpected value: " + mediationParams.getMediationSdk());
        }
        // Written only after a type has been chosen; the controller is then built from the updated
        // params.
        mediationParams.setAdType(adType);
        mediationParams.setAdFormat(AdFormat.REWARDED);
        return AdValidator.createController(mediationParams);
    }
}
