/*
 * Picks the banner controller type for a mediation SDK and builds the controller. Each supported
 * SDK maps to one NativeAdType, with MAX and APPLOVIN sharing MAX_BANNER. FYBER, FACEBOOK,
 * ADCOLONY and PANGLE first go through AdValidator.validate with a message naming the listener
 * they need, and FYBER also needs a FyberBannerWrapper container. The chosen type and the BANNER
 * format are written into mediationParams before AdValidator.createController builds from them.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;

public class BannerAdapterFactory {

    /**
     * Throws UnsupportedFormatException for an SDK without a case or a wrong FYBER container. A
     * null SDK value makes the enum switch throw NullPointerException.
     */
    public static AdController createBannerAdapter(MediationParams mediationParams) throws UnsupportedFormatException {
        NativeAdType controllerType;
        switch (mediationParams.getMediationSdk()) {
            case FYBER:
                AdValidator.validate(mediationParams, "Fyber Banner Ad Integration must have 'BannerListener' listener");
                // This check is on the container object's class, separate from the listener
                // validation above.
                if (!(mediationParams.getContainer() instanceof FyberBannerWrapper)) {
                    throw new UnsupportedFormatException("Fyber Banner Ad Integration must have 'FyberBannerWrapper' container View");
                }
                controllerType = NativeAdType.FYBER_BANNER;
                break;
            case IRONSOURCE:
                controllerType = NativeAdType.IRONSOURCE_BANNER;
                break;
            case GAM:
                controllerType = NativeAdType.GAM_BANNER;
                break;
            case ADMOB:
                controllerType = NativeAdType.ADMOB_BANNER;
                break;
            case APPODEAL:
                controllerType = NativeAdType.APPDEAL_BANNER;
                break;
            case MAX:
            case APPLOVIN:
                controllerType = NativeAdType.MAX_BANNER;
                break;
            case AUTOMATTIC:
                controllerType = NativeAdType.AUTOMATTIC_BANNER;
                break;
            case MINTEGRAL:
                controllerType = NativeAdType.MINTEGRAL_BANNER;
                break;
            case FACEBOOK:
                AdValidator.validate(mediationParams, "Facebook Banner Ad Integration must have 'AdListener' listener");
                controllerType = NativeAdType.FACEBOOK_BANNER;
                break;
            case INMOBI:
                controllerType = NativeAdType.INMOBI_BANNER;
                break;
            case UNITY:
                controllerType = NativeAdType.UNITY_BANNER;
                break;
            case ADCOLONY:
                AdValidator.validate(mediationParams, "AdColony Banner Ad Integration must have 'AdColonyAdViewListener' listener");
                controllerType = NativeAdType.ADCOLONY_BANNER;
                break;
            case VUNGLE:
                controllerType = NativeAdType.VUNGLE_BANNER;
                break;
            case MESON:
                controllerType = NativeAdType.MESON_BANNER;
                break;
            case XMEDIATOR:
                controllerType = NativeAdType.XMEDIATOR_BANNER;
                break;
            case PREBID:
                controllerType = NativeAdType.PREBID_BANNER;
                break;
            case PANGLE:
                AdValidator.validate(mediationParams, "Pangle Banner Ad Integration must have [PAGBannerAdLoadListener]");
                controllerType = NativeAdType.PANGLE_BANNER;
                break;
            case CUSTOM:
                controllerType = NativeAdType.CUSTOM_BANNER;
                break;
            // Any SDK without a case is rejected, with its value in the message.
            default:
                throw new UnsupportedFormatException("Unexpected value: " + mediationParams.getMediationSdk());
        }
        // mediationParams is changed in place, so the caller's object carries the type and format
        // afterwards.
        mediationParams.setAdType(controllerType);
        mediationParams.setAdFormat(AdFormat.BANNER);
        return AdValidator.createController(mediationParams);
    }
}
