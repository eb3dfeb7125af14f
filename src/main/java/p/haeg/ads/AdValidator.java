/*
 * Turns host-supplied MediationParams into an AdController. validate rejects only params that
 * carry no listener, while createController reads the NativeAdType and maps it to one concrete
 * controller per network and format, grouped as banner, interstitial, rewarded, rewarded
 * interstitial and native. Both report failure by throwing UnsupportedFormatException rather than
 * returning null. Only the Vungle banner and Mintegral interstitial cases also look at the ad
 * object's class to pick between two controllers, and the AdMob and GAM native cases share
 * controllers that are told apart by the reflection ids passed in.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.mediators.vungle.banner.VungleNativeAdWrapper;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;

/**
 * Checks what the format factories require of the host's params, and builds the controller that
 * the params' NativeAdType names.
 */
public class AdValidator {

    /**
     * The network needs the app's own listener, load callback or instance: without it the ad
     * cannot be followed.
     */
    public static void validate(MediationParams params, String message) throws UnsupportedFormatException {
        // Any non-null listener passes, whatever its kind; the caller's message goes into the
        // exception unchanged, so each format factory words its own error.
        if (params.getListener() == null) {
            throw new UnsupportedFormatException(message);
        }
    }

    public static AdController createController(MediationParams params) throws UnsupportedFormatException {
        NativeAdType type = params.getNativeAdType();
        // A null type means the params match no supported kind; the message appends the mediation
        // SDK and ad format to the prefix, showing which pair was refused.
        if (type == null) {
            throw new UnsupportedFormatException("Unsupported ad: " + params.getMediationSdk() + " " + params.getAdFormat());
        }
        // An enum switch expression with no default branch compiles only if it covers every
        // NativeAdType constant, so a newly added type cannot silently fall through; each case
        // builds a new controller from the params, sometimes with extra reflection ids.
        return switch (type) {
            // banner
            case ADCOLONY_BANNER -> new AdColonyBannerAdapter(params);
            case ADMOB_BANNER -> new AdMobBannerAdapter(params);
            case APPDEAL_BANNER -> new BannerAdVerifier(params);
            case AUTOMATTIC_BANNER -> new BannerMediationAdapter(params);
            case CUSTOM_BANNER -> new CustomMediationAdapter(params);
            case FACEBOOK_BANNER -> new FacebookBannerWrapper(params);
            case FYBER_BANNER -> new FyberBannerAdapter2(params);
            // AdMob and GAM banners map to separate controllers, unlike their native cases below,
            // which share one class per kind.
            case GAM_BANNER -> new GamBannerAd(params);
            case INMOBI_BANNER -> new InMobiBannerAd(params);
            case IRONSOURCE_BANNER -> new IronSourceBannerWrapper(params);
            case MAX_BANNER -> new MaxBannerAdWrapper(params);
            case MESON_BANNER -> new MesonBannerAdapter(params);
            case MINTEGRAL_BANNER -> new MintegralBannerAdapter2(params);
            case PANGLE_BANNER -> new PangleBannerAdapter2(params);
            case PREBID_BANNER -> new PrebidBannerAdapter3(params);
            case UNITY_BANNER -> new UnityBannerWrapper(params);
            // A Vungle banner comes either as the SDK's wrapper of its native view or as a VungleBanner.
            case VUNGLE_BANNER -> params.getAdObject() instanceof VungleNativeAdWrapper
                    ? new VungleBannerAd(params) : new VungleBannerAdapter(params);
            case XMEDIATOR_BANNER -> new XMediatorBannerAdapter(params);
            // interstitial
            case ADCOLONY_INTERSTITIAL -> new AdColonyInterstitialAdapter2(params);
            case ADMOB_INTERSTITIAL -> new AdMobInterstitial(params);
            case APPDEAL_INTERSTITIAL -> new AppodealInterstitialAdapter(params);
            case AUTOMATTIC_INTERSTITIAL -> new InterstitialMediationAdapter(params);
            case CUSTOM_INTERSTITIAL -> new CustomMediationAdapter3(params);
            case FACEBOOK_INTERSTITIAL -> new FacebookInterstitialWrapper(params);
            case FYBER_INTERSTITIAL -> new FyberInterstitialAdapter(params);
            case GAM_INTERSTITIAL -> new GamInterstitialAdapter(params);
            case INMOBI_INTERSTITIAL -> new InMobiInterstitialLoader(params);
            case IRONSOURCE_INTERSTITIAL -> new IronSourceInterstitial(params);
            case MAX_INTERSTITIAL -> new MaxInterstitialHandler(params);
            case MESON_INTERSTITIAL -> new InterstitialAdLoader(params);
            // Mintegral's interstitial comes as a video handler or as a plain interstitial handler.
            case MINTEGRAL_INTERSTITIAL -> params.getAdObject() instanceof MBInterstitialVideoHandler
                    ? new MintegralInterstitialWrapper(params) : new MintegralInterstitialLoader(params);
            case PANGLE_INTERSTITIAL -> new PangleInterstitialAdapter(params);
            case PREBID_INTERSTITIAL -> new PrebidInterstitialAdapter5(params);
            case UNITY_INTERSTITIAL -> new UnityInterstitialAdapter(params);
            // A Vungle interstitial gets one controller whatever its ad object's class, unlike the
            // Vungle banner case above.
            case VUNGLE_INTERSTITIAL -> new VungleInterstitialAd(params);
            case XMEDIATOR_INTERSTITIAL -> new InterstitialAdapter(params);
            // rewarded
            case ADMOB_REWARDED_AD -> new RewardedAdWrapper(params);
            case APPDEAL_REWARDED -> new AppodealRewardedAdapter(params);
            case AUTOMATTIC_REWARDED -> new RewardedDirectMediationAdapter(params);
            case CUSTOM_REWARDED -> new CustomMediationAdapter2(params);
            case FACEBOOK_REWARDED_AD -> new FacebookRewardedAd(params);
            case FYBER_REWARDED_AD -> new FyberRewardedWrapper(params);
            case GAM_REWARDED_AD -> new GamRewardedAd(params);
            case INMOBI_REWARDED -> new InMobiRewardedAdapter(params);
            case IRONSOURCE_REWARDED -> new IronSourceRewardedAdapter(params);
            case MAX_REWARDED_AD -> new RewardedAdapter(params);
            case MESON_REWARDED -> new MesonRewardedAdapter(params);
            case MINTEGRAL_REWARDED -> new MintegralRewardedAd(params);
            case PANGLE_REWARDED -> new PangleRewardedAdapter(params);
            case PREBID_REWARDED -> new RewardedMediationAdapter(params);
            case UNITY_REWARDED_AD -> new UnityRewardedAdapter(params);
            case VUNGLE_REWARDED_AD -> new VungleRewardedAdapter(params);
            case XMEDIATOR_REWARDED -> new RewardedMediationAdapter2(params);
            // rewarded interstitial
            case ADMOB_REWARDED_INTERSTITIAL_AD -> new RewardedInterstitialAdapter(params);
            // Only the AdMob and GAM types lead to rewarded interstitial controllers in this
            // switch, and each network has its own class.
            case GAM_REWARDED_INTERSTITIAL_AD -> new GamRewardedInterstitialAdapter(params);
            // native
            case ADMOB_NATIVEAD, GAM_NATIVEAD -> new GamNativeAdWrapper(params, new NativeReflectionIds(
                    AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_JSON, AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                    AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT));
            // Both custom-format types share the object and custom-object ids with the unified
            // native case above and differ only in the JSON id they pass, so AdMob and GAM custom
            // ads also share one controller class.
            case ADMOB_NATIVE_CUSTOM_AD, GAM_NATIVE_CUSTOM_AD -> new AdMobCustomFormatNativeAd(params, new NativeReflectionIds(
                    AdObjectType.ADMOB_GAM_UNIFIED_CUSTOM_FORMAT_NATIVE_JSON, AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                    AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT));
            case FACEBOOK_NATIVEAD -> new FacebookNativeAdapter(params);
            case FACEBOOK_NATIVE_BANNER_AD -> new FacebookNativeBannerAd(params);
            case INMOBI_NATIVE -> new InMobiNativeAdapter(params);
            case MAX_NATIVE_AD -> new MaxNativeAdWrapper(params);
            case MINTEGRAL_NATIVEAD -> new MintegralNativeAdapter(params);
            case PANGLE_NATIVE -> new PangleNativeAdWrapper(params);
            case PREBID_NATIVE -> new PrebidNativeAdapter(params);
            // Vungle native ads get their own controller, apart from VungleBannerAd, which takes
            // banners whose ad object is the SDK's native-view wrapper.
            case VUNGLE_NATIVE -> new VungleNativeAdapter(params);
        };
    }
}
