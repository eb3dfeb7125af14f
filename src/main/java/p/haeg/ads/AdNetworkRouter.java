/*
 * Picks which ad network handles a banner, interstitial, rewarded or native ad, and builds the
 * matching adapter. resolveAdSdk decides the network: an SDK supplied by the caller is used as is;
 * otherwise the configured placements are searched by description, and then the network manager is
 * asked, gated by the config's enable flags. Each format's create method resolves first and
 * returns null on failure. It then sets the SDK on the params, prefers an in-app bidding adapter
 * from the shared factory, and otherwise switches on the SDK. Networks that cannot be resolved are
 * reported as AD_NETWORK_NOT_SUPPORTED errors.
 */
package p.haeg.ads;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.List;
import java.util.Map;

public class AdNetworkRouter {

    // Returns the ad network that handles this ad, or null when it is not supported
    public static AdSdk resolveAdSdk(AdSdk adSdk, String adUnitId, boolean isSdk, String description, AdFormat format) {
        // An idle SDK (not started, or stopped by a failed init such as an inactive key) stops all
        // routing, so every create method returns null before any lookup or report.
        if (SdkConfigHolder2.INSTANCE.isIdle())
            return null;

        AdSdk resolvedSdk;
        // isSdk means the caller already knows the network, so the config and manager lookups are
        // skipped.
        if (isSdk) {
            resolvedSdk = adSdk;
        } else {
            // A description listed in the config's placements takes priority over the manager's
            // answer.
            AdSdk configSdk = findSdkForPlacement(adSdk, description, format);
            if (configSdk == null) {
                // When the description is not listed, the manager is asked, and its answer is kept
                // only if the config enables that SDK for this format.
                resolvedSdk = AdNetworkManager.getInstance().resolveSdk(adSdk, description, format);
                if (!isNetworkEnabled(resolvedSdk, format)) {
                    // Only a NONE result is reported here; a known but disabled SDK returns null
                    // without a report.
                    if (resolvedSdk == AdSdk.NONE) {
                        reportUnsupportedNetwork(adSdk, adUnitId, description, format);
                    }
                    return null;
                }
            } else {
                resolvedSdk = configSdk;
            }
        }

        // Reached by the isSdk and placement paths, and by a manager NONE result that passed the
        // enable check, for example when no config is loaded.
        if (resolvedSdk == AdSdk.NONE) {
            reportUnsupportedNetwork(adSdk, adUnitId, description, format);
        }

        // A resolved SDK still yields null unless the manager reports support for it; the NONE
        // report above does not skip this check.
        if (!AdNetworkManager.getInstance().isAdSupported(resolvedSdk)) {
            return null;
        }

        return resolvedSdk;
    }

    /**
     * Resolves against BANNER, then builds the adapter; null means the ad is not handled.
     */
    public static AdEventListener createBannerAdapter(AdSdk adSdk, String adUnitId, boolean isSdk,
                                                      String description, AdNetworkParams params) {
        AdSdk resolvedSdk = resolveAdSdk(adSdk, adUnitId, isSdk, description, AdFormat.BANNER);
        if (resolvedSdk == null) return null;
        return createBannerAdapter(resolvedSdk, params);
    }

    /**
     * Same flow as the banner overload, resolving against INTERSTITIAL.
     */
    public static AdEventListener createInterstitialAdapter(AdSdk adSdk, String adUnitId, boolean isSdk,
                                                            String description, AdNetworkParams params) {
        AdSdk resolvedSdk = resolveAdSdk(adSdk, adUnitId, isSdk, description, AdFormat.INTERSTITIAL);
        if (resolvedSdk == null) return null;
        return createInterstitialAdapter(resolvedSdk, params);
    }

    public static AdEventListener createRewardedAdapter(AdSdk adSdk, String adUnitId, boolean isSdk,
                                                        String description, AdNetworkParams params) {
        AdSdk resolvedSdk = resolveAdSdk(adSdk, adUnitId, isSdk, description, AdFormat.REWARDED);
        if (resolvedSdk == null) return null;
        return createRewardedAdapter(resolvedSdk, params);
    }
    

    public static void reportUnsupportedNetwork(AdSdk adSdk, String adUnitId, String description, AdFormat format) {
        // The context carries only the ad unit id, SDK and format; the message adds the
        // description, whether init has finished and whether any adapters are loaded.
        RequestContext requestContext = new RequestContext(adUnitId, null);
        requestContext.setAdSdk(adSdk);
        requestContext.setAdFormat(format);
        AdRequestHelper.showAdWithRequest (
                ErrorType.AD_NETWORK_NOT_SUPPORTED,
                "Do not support Ad Network with this description: " + description
                        + "\n Is Initialization Done: " + SdkConfigHolder2.INSTANCE.getInitialized().get()
                        + "\n Adapter Loaded? " + AdNetworkManager.getInstance().hasAdapters(),
                requestContext);
    }

    /**
     * The SDK is set on the mediator extra data first, so both a bidding adapter and the network
     * adapter see it. A bidding adapter is tried only when the params have in-app bidding, and a
     * null from it falls through to the switch.
     */
    public static AdEventListener createBannerAdapter(AdSdk adSdk, AdNetworkParams params) {
        params.getMediatorExtraData().setAdSdk(adSdk);

        if (params.hasInAppBidding()) {
            AdEventListener adEventListener = AdFactory.instance.createBiddingAdapter(AdFormat.BANNER, params);
            if (adEventListener != null) {
                return adEventListener;
            }
        }

        // Any SDK without a case here, MAX among them, gives null.
        return switch (adSdk) {
            case APPLOVIN -> new AppLovinBannerAdapter(params);
            case FACEBOOK -> new FacebookBannerAdapter(params);
            case ADMOB -> new AdMobBannerAdNetwork(params);
            case MESON -> new MesonBannerAdNetwork(params);
            case GAM -> new GamBannerAdapter(params);
            case MINTEGRAL -> new MintegralBannerStatusAdapter(params);
            case IRONSOURCE -> new IronSourceBannerAdapter(params);
            case VUNGLE -> new AdLoadCallbackHolder(params);
            case INMOBI -> new InMobiBannerAdapter(params);
            case UNITY -> new UnityBannerAdapter(params);
            case CHARTBOOST -> new ChartboostBannerAd2(params);
            case FYBER -> new FyberBannerStatusAdapter(params);
            case PREBID -> new AdNetworkHandlerFactory().createAdapter(params);
            case ADCOLONY -> new AdColonyLoadCallbackHolder(params);
            case PANGLE -> new PangleBannerAdapter(params);
            default -> null;
        };
    }

    /**
     * With no configuration loaded, every network counts as enabled. Example: if the config lists
     * ADMOB placements for BANNER, isNetworkEnabled(ADMOB, BANNER) is false, so only descriptions
     * found by findSdkForPlacement can route ADMOB banners.
     */
    public static boolean isNetworkEnabled(AdSdk sdk, AdFormat format) {
        var config = SdkConfigHolder2.INSTANCE.getConfiguration();
        if (config == null) {
            return true;
        }

        var isSdkEnabledInConfig = isSdkEnabledInConfig(SdkConfigHolder2.INSTANCE.getConfiguration(), sdk);

        // Enabled only when the config allows the SDK and lists no placements for this format
        return isSdkEnabledInConfig && !isFormatConfigured(sdk, format);
    }

    /**
     * Same order as the banner builder: set the SDK, try bidding, then switch. ADMOB and GAM share
     * one adapter class, told apart by its SDK argument.
     */
    public static AdEventListener createInterstitialAdapter(AdSdk adSdk, AdNetworkParams params) {
        params.getMediatorExtraData().setAdSdk(adSdk);

        if (params.hasInAppBidding()) {
            AdEventListener adEventListener = AdFactory.instance.createBiddingAdapter(AdFormat.INTERSTITIAL, params);
            if (adEventListener != null) {
                return adEventListener;
            }
        }

        return switch (adSdk) {
            case APPLOVIN -> new AppLovinInterstitialFactory().createAdapter(params);
            case GAM -> new AdMobInterstitialAdapter(params, AdSdk.GAM);
            case MINTEGRAL -> new MintegralInterstitialAd(params);
            case IRONSOURCE -> new IronSourceInterstitialAd(params);
            case VUNGLE -> new VungleInterstitial(params);
            case INMOBI -> new InMobiInterstitialAdapter(params);
            case UNITY -> new UnityAdInstance(params);
            case CHARTBOOST -> new ChartboostFactory().createAdapter(params);
            case FYBER -> new FyberInterstitialFactory().createAdapter(params);
            case ADMOB -> new AdMobInterstitialAdapter(params, AdSdk.ADMOB);
            case PREBID -> new AdNetworkAdapterFactory().createAdapter(params);
            case ADCOLONY -> new AdColonyInterstitialAdapter(params);
            case FACEBOOK -> new FacebookInterstitialAdNetwork(params);
            case PANGLE -> new PangleInterstitialJsonAdNetwork(params);
            default -> null;
        };
    }

    /**
     * Builds only the AdMob or GAM rewarded-interstitial adapter, with no bidding attempt; every
     * other SDK gives null. Unlike the other builders, it takes an SDK that is already resolved.
     */
    public static AdEventListener createFallbackAdapter(AdSdk adSdk, AdNetworkParams params) {
        params.getMediatorExtraData().setAdSdk(adSdk);

        return switch (adSdk) {
            case ADMOB -> new AdMobRewardedInterstitialAdapter(params, AdSdk.ADMOB);
            case GAM -> new AdMobRewardedInterstitialAdapter(params, AdSdk.GAM);
            default -> null;
        };
    }

    /**
     * Same order as the banner and interstitial builders, with REWARDED as the bidding format.
     */
    public static AdEventListener createRewardedAdapter(AdSdk adSdk, AdNetworkParams params) {
        params.getMediatorExtraData().setAdSdk(adSdk);
        if (params.hasInAppBidding()) {
            AdEventListener adEventListener = AdFactory.instance.createBiddingAdapter(AdFormat.REWARDED, params);
            if (adEventListener != null) {
                return adEventListener;
            }
        }

        return switch (adSdk) {
            case APPLOVIN -> new AppLovinRewardedFactory().createAdapter(params);
            case ADMOB -> new AdMobRewardedAdapter(params);
            case VUNGLE -> new VungleRewardedWrapper(params);
            case INMOBI -> new InMobiRewardedAdNetwork(params);
            case FACEBOOK -> new FacebookRewardedAdapter(params);
            case FYBER -> new FyberRewardedFactory().createAdapter(params);
            case UNITY -> new UnityLoadedAd(params);
            case CHARTBOOST -> new ChartboostRewardedFactory().createAdapter(params);
            case ADCOLONY -> new AdColonyRewardedAdNetwork(params);
            case GAM -> new GamRewardedAdNetwork(params);
            case MINTEGRAL -> new MintegralRewardedAdapter(params);
            case IRONSOURCE -> new IronSourceRewardedAd2(params);
            case PREBID -> new PrebidRewardedAdNetwork(params);
            case PANGLE -> new PangleRewardedJsonAdNetwork(params);
            default -> null;
        };
    }

    /**
     * Resolves, tries bidding and builds in one call, returning a parser paired with an ad wrapper
     * instead of an event listener.
     */
    public static AdJsonPair createNativeAdapter(AdSdk adSdk, String adUnitId, boolean isSdk, String description, AdInfo2 adInfo, Object loadedAd, InAppBidding inAppBidding) {
        AdSdk resolvedSdk = resolveAdSdk(adSdk, adUnitId, isSdk, description, AdFormat.NATIVE);
        if (resolvedSdk == null) return null;

        // A null bidding result falls back to the per-network switch below.
        if (inAppBidding != null) {
            AdJsonPair adJsonBidding = createBiddingNativeAdapter(adSdk,  adInfo, loadedAd, inAppBidding, resolvedSdk, description);
            if (adJsonBidding != null) {
                return adJsonBidding;
            }
        }

        return switch (resolvedSdk) {
            // AdMob and GAM share GamNativeAd; only the JSON reflection id changes with the loaded
            // class: NativeAd, NativeCustomFormatAd, or any other object. The object ids stay the
            // same.
            case ADMOB, GAM -> {
                if (loadedAd instanceof NativeAd) {
                    yield new AdJsonPair(new NativeAdJsonConverter(), new GamNativeAd(resolvedSdk, adInfo, new NativeReflectionIds(AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_JSON, AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_OBJECT, AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT)));
                } else if (loadedAd instanceof NativeCustomFormatAd) {
                    yield new AdJsonPair(new NativeAdJsonConverter(), new GamNativeAd(resolvedSdk, adInfo, new NativeReflectionIds(AdObjectType.ADMOB_GAM_UNIFIED_CUSTOM_FORMAT_NATIVE_JSON, AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_OBJECT, AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT)));
                } else {
                    yield new AdJsonPair(new NativeAdJsonConverter(), new GamNativeAd(resolvedSdk, adInfo, new NativeReflectionIds(AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_JSON_2, AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_OBJECT, AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT)));
                }
            }
            case FACEBOOK -> new AdJsonPair(new JsonAdDataParser(), new FacebookNativeAdWrapper(adInfo));
            case APPLOVIN -> new AdJsonPair(new JsonAdDataParser(), new ApplovinNativeAdWrapper(loadedAd, adInfo));
            case MINTEGRAL -> new AdJsonPair(new JsonAdDataParser(), new MintegralNativeAdapter2(loadedAd, adInfo));
            case INMOBI -> new AdJsonPair(new InMobiJsonExtractor(), new InMobiNativeAd(loadedAd, adInfo));
            case PANGLE -> new AdJsonPair(new PangleNativeAdExtractor(), new AdNetworkEventRequest(adInfo, AdType.NATIVE_AD, AdFormat.NATIVE, new PangleNativeAdapter()));
            default -> null;
        };
    }

    /**
     * The factory receives adInfo, loadedAd, inAppBidding and description, with description in the
     * slot where AdMobCustomFormatNativeAd passes its adapter name.
     */
    public static AdJsonPair createBiddingNativeAdapter(AdSdk adSdk, AdInfo2 adInfo, Object loadedAd, InAppBidding inAppBidding, AdSdk resolvedSdk, String description) {
        AdFactory factory = AdFactory.instance;
        return factory.createBiddingNativeAd(adInfo, loadedAd, inAppBidding, description, AdType.NATIVE_AD);
    }


    /**
     * Returns null when no config is loaded, the description is null, or no placement list for
     * this format contains it. The first matching network in the map's iteration order wins. AdMob
     * and GAM count as one network here: a description listed under GAM while the caller says
     * ADMOB keeps ADMOB, and the reverse keeps GAM.
     */
    public static AdSdk findSdkForPlacement(AdSdk adSdk, String description, AdFormat format) {
        if (SdkConfigHolder2.INSTANCE.getConfiguration() == null || description == null) {
            return null;
        }

        // Find the network whose placements for this format contain the description
        for (Map.Entry<AdSdk, Map<AdFormat, List<String>>> entry : SdkConfigHolder2.INSTANCE.getConfiguration().getNetworkPlacements().entrySet()) {
            Map<AdFormat, List<String>> formatMap = entry.getValue();
            if (!formatMap.containsKey(format)) continue;

            List<String> unitIds = formatMap.get(format);
            // A format key mapped to a null list is skipped, like a missing key.
            if (unitIds == null) continue;

            if (unitIds.contains(description)) {
                if (adSdk == AdSdk.ADMOB && entry.getKey() == AdSdk.GAM) {
                    return adSdk;
                } else if (adSdk == AdSdk.GAM && entry.getKey() == AdSdk.ADMOB) {
                    return adSdk;
                }
                return entry.getKey();
            }
        }

        return null;
    }


    /**
     * Reads the networks config without a null check, so callers must pass a loaded configuration,
     * as isNetworkEnabled does.
     */
    public static boolean isSdkEnabledInConfig(AHSdkConfiguration sdkConfiguration, AdSdk adSdk) {
        return CommonUtils.isSdkEnabled(sdkConfiguration.getNetworksConfig(), adSdk);
    }

    /**
     * True as soon as the SDK has an entry for the format, even a null or empty list.
     * findSdkForPlacement skips such lists, so they disable manager routing for that SDK and
     * format without matching any description.
     */
    public static boolean isFormatConfigured(AdSdk adSdk, AdFormat format) {
        if (SdkConfigHolder2.INSTANCE.getConfiguration() == null) {
            return false;
        }

        // The SDK has no placements in the config
        if (!SdkConfigHolder2.INSTANCE.getConfiguration().getNetworkPlacements().containsKey(adSdk)) {
            return false;
        }

        Map<AdFormat, List<String>> adFormats = SdkConfigHolder2.INSTANCE.getConfiguration().getNetworkPlacements().get(adSdk);
        return adFormats.containsKey(format);
    }
}
