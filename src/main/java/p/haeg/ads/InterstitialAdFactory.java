/*
 * Turns mediation parameters into an interstitial ad controller. Each listed mediation SDK gets
 * its own NativeAdType, most after AdValidator.validate with a message naming the listener that
 * integration needs. The format is then set to INTERSTITIAL and AdValidator.createController
 * builds the result.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;

public class InterstitialAdFactory {

    /**
     * Throws UnsupportedFormatException for any mediation SDK that has no case; params is changed
     * in place before the controller is created.
     */
    public static AdController createInterstitial(MediationParams params) throws UnsupportedFormatException {
        switch (params.getMediationSdk()) {
            case ADMOB:
                AdValidator.validate(params, "AdMob Interstitial Ad Integration must have 'InterstitialAdLoadCallback' listener");
                params.setAdType(NativeAdType.ADMOB_INTERSTITIAL);
                break;
            case GAM:
                AdValidator.validate(params, "GAM Interstitial Ad Integration must have 'AdManagerInterstitialAdLoadCallback' listener");
                params.setAdType(NativeAdType.GAM_INTERSTITIAL);
                break;
            // MAX and APPLOVIN fall through to the same validation and type.
            case MAX:
            case APPLOVIN:
                AdValidator.validate(params, "Applovin Interstitial Ad Integration must have 'MaxAdViewAdListener' listener");
                params.setAdType(NativeAdType.MAX_INTERSTITIAL);
                break;
            case FACEBOOK:
                AdValidator.validate(params, "Facebook Interstitial Ad Integration must have 'InterstitialAdExtendedListener' listener");
                params.setAdType(NativeAdType.FACEBOOK_INTERSTITIAL);
                break;
            case FYBER:
                AdValidator.validate(params, "Fyber Interstitial Ad Integration must have 'InterstitialListener' listener");
                params.setAdType(NativeAdType.FYBER_INTERSTITIAL);
                break;
            case IRONSOURCE:
                AdValidator.validate(params, "IronSource Interstitial Ad Integration must have 'InterstitialListener' listener");
                params.setAdType(NativeAdType.IRONSOURCE_INTERSTITIAL);
                break;
            case UNITY:
                AdValidator.validate(params, "Unity Rewarded Video Ad Integration must have 'UnityInterstitialAd' instance");
                params.setAdType(NativeAdType.UNITY_INTERSTITIAL);
                break;
            case VUNGLE:
                AdValidator.validate(params, "Vungle Interstitial Ad Integration must have [com.vungle.ads.BaseAdListener]");
                params.setAdType(NativeAdType.VUNGLE_INTERSTITIAL);
                break;
            // APPODEAL, AUTOMATTIC, INMOBI, MESON, MINTEGRAL, XMEDIATOR and CUSTOM set only the
            // type, with no validation.
            case APPODEAL:
                params.setAdType(NativeAdType.APPDEAL_INTERSTITIAL);
                break;
            case AUTOMATTIC:
                params.setAdType(NativeAdType.AUTOMATTIC_INTERSTITIAL);
                break;
            // The only case that also attaches an ad wrapper to params, a new
            // AdColonyInterstitialWrapper.
            case ADCOLONY:
                AdValidator.validate(params, "AcColony Interstitial Ad Integration must have 'AdColonyInterstitialListener' listener");
                AdColonyInterstitialWrapper adWrapper = new AdColonyInterstitialWrapper();
                params.setAdWrapper(adWrapper);
                params.setAdType(NativeAdType.ADCOLONY_INTERSTITIAL);
                break;
            case INMOBI:
                params.setAdType(NativeAdType.INMOBI_INTERSTITIAL);
                break;
            case MESON:
                params.setAdType(NativeAdType.MESON_INTERSTITIAL);
                break;
            case MINTEGRAL:
                params.setAdType(NativeAdType.MINTEGRAL_INTERSTITIAL);
                break;
            case XMEDIATOR:
                params.setAdType(NativeAdType.XMEDIATOR_INTERSTITIAL);
                break;
            case PREBID:
                AdValidator.validate(params, "Prebid Interstitial Ad Integration must have 'InterstitialAdUnitListener' listener");
                params.setAdType(NativeAdType.PREBID_INTERSTITIAL);
                break;
            case PANGLE:
                AdValidator.validate(params, "Pangle Interstitial Ad Integration must have [PAGInterstitialAdLoadListener]");
                params.setAdType(NativeAdType.PANGLE_INTERSTITIAL);
                break;
            case CUSTOM:
                params.setAdType(NativeAdType.CUSTOM_INTERSTITIAL);
                break;
            default:
                throw new UnsupportedFormatException("Unexpected value: " + params.getMediationSdk());

        }

        // Reached only after a matched case, so the format is set after the type and any wrapper.
        params.setAdFormat(AdFormat.INTERSTITIAL);
        return AdValidator.createController(params);
    }

}
