/*
 * Chooses a native ad type from the mediation SDK and, for some SDKs, from the class of the ad
 * object. It stores that type and the NATIVE format on the params and hands them to
 * AdValidator.createController. SDKs outside the listed cases throw UnsupportedFormatException.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class NativeAdFactory {

    public static AdController create(MediationParams params) throws UnsupportedFormatException {
        NativeAdType nativeAdType = null;

        // APPLOVIN and MAX share one type. For ADMOB, GAM and FACEBOOK, an ad object of an
        // unmatched class leaves the type null, and the params still go on to AdValidator with
        // that null type.
        switch (params.getMediationSdk()) {
            case APPLOVIN:
            case MAX:
                nativeAdType = NativeAdType.MAX_NATIVE_AD;
                break;
            case MINTEGRAL:
                nativeAdType = NativeAdType.MINTEGRAL_NATIVEAD;
                break;
            case VUNGLE:
                nativeAdType = NativeAdType.VUNGLE_NATIVE;
                break;
            case PANGLE:
                nativeAdType = NativeAdType.PANGLE_NATIVE;
                break;
            // A PREBID ad that is a Google NativeAd is treated as a GAM native ad; any other
            // PREBID object gets PREBID_NATIVE.
            case PREBID:
                if (params.getAdObject() instanceof NativeAd) {
                    nativeAdType = NativeAdType.GAM_NATIVEAD;
                } else {
                    nativeAdType = NativeAdType.PREBID_NATIVE;
                }
                break;
            case INMOBI:
                nativeAdType = NativeAdType.INMOBI_NATIVE;
                break;
            case ADMOB:
                if (params.getAdObject() instanceof NativeAd) {
                    nativeAdType = NativeAdType.ADMOB_NATIVEAD;
                } else if (params.getAdObject() instanceof NativeCustomFormatAd) {
                    nativeAdType = NativeAdType.ADMOB_NATIVE_CUSTOM_AD;
                }
                break;
            case GAM:
                if (params.getAdObject() instanceof NativeAd) {
                    nativeAdType = NativeAdType.GAM_NATIVEAD;
                } else if (params.getAdObject() instanceof NativeCustomFormatAd) {
                    nativeAdType = NativeAdType.GAM_NATIVE_CUSTOM_AD;
                }
                break;
            case FACEBOOK:
                // A NativeBannerAd maps to FACEBOOK_NATIVE_BANNER_AD and a Facebook NativeAd to
                // FACEBOOK_NATIVEAD. The full class name is needed because the imported NativeAd
                // is Google's.
                if (params.getAdObject() instanceof NativeBannerAd) {
                    nativeAdType = NativeAdType.FACEBOOK_NATIVE_BANNER_AD;
                } else if (params.getAdObject() instanceof com.facebook.ads.NativeAd) {
                    nativeAdType = NativeAdType.FACEBOOK_NATIVEAD;
                }
                break;
            default:
                throw new UnsupportedFormatException("Do not support: " + params.getMediationSdk() + " NativeAd format");
        }

        // Both the type and the NATIVE format must be set on the params before the controller is
        // created from them.
        params.setAdType(nativeAdType);
        params.setAdFormat(AdFormat.NATIVE);
        return AdValidator.createController(params);
    }

}
