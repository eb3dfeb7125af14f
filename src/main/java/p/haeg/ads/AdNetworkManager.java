/*
 * Process-wide registry that loads SDK-level ad configuration and caches, per ad SDK and format, a
 * config object and an AdWrapper, each built on first request. The constructor loads
 * native_ad_support, ad_supported and the adapters list. It then feeds native support data to
 * SdkVersions, records whether that data was empty, builds the size tracker and loads the spl
 * patterns. reload repeats these steps after clearing both caches. Version checks combine the
 * native support ranges with versions registered through registerSdkVersion. Many getters read
 * straight from SdkConfigHolder rather than from state kept here.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.adapter.AdapterMismatchListener;
import com.appharbr.sdk.configuration.model.adapter.RefAdapterConfigDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdNetworkManager {

    /**
     * Lazily created singleton; see getInstance.
     */
    public static AdNetworkManager instance;
    /**
     * Monitor used only by getInstance while creating the singleton.
     */
    public static final Object lock = new Object();

    public final Gson gson = new GsonBuilder().create();
    /**
     * Config objects keyed by SDK, then by format, as built by createAdObject. An SDK key may map
     * to null until its first object is stored, and a stored null value is returned as is.
     */
    public final Map<AdSdk, Map<AdFormat, Object>> adObjects = new HashMap<>();
    /**
     * Wrappers keyed by SDK, then by format, as built by createAdapter, with the same null
     * placeholder rule as adObjects.
     */
    public final Map<AdSdk, Map<AdFormat, AdWrapper>> adWrappers = new HashMap<>();
    /**
     * One adapter config per ad format; a later entry for the same format replaces an earlier one.
     * The map is not cleared by reload.
     */
    public final Map<AdFormat, RefAdapterConfigDetails> adapterConfigs = new HashMap<>();
    public JSONObject adSupport;
    public JSONObject nativeAdSupport;
    public AdSizeConfig2 tracker;
    public SplConfig splConfig;
    /**
     * Starts true and is recomputed only by updateNativeConfigEmpty.
     */
    public boolean nativeConfigEmpty = true;

    /**
     * loadNativeAdSupport must come before applyNativeAdSupport and updateNativeConfigEmpty, which
     * both read nativeAdSupport.
     */
    public AdNetworkManager() {
        loadNativeAdSupport();
        loadAdSupport();
        loadAdapters();
        // This runs before updateNativeConfigEmpty, so SdkVersions receives the field's initial
        // true here.
        applyNativeAdSupport(nativeConfigEmpty);
        updateNativeConfigEmpty();
        initTracker();
        loadSpl();
    }

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists; the inner
     * one stops two threads that both saw null from building two managers.
     */
    public static AdNetworkManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AdNetworkManager();
                }
            }
        }
        return instance;
    }

    public final void applyNativeAdSupport(boolean nativeConfigEmpty) {
        SdkVersions.INSTANCE.initialize(nativeAdSupport, nativeConfigEmpty);
    }

    public String getSdkVersion(AdSdk adSdk) {
        return SdkVersions.INSTANCE.getSdkVersion(adSdk);
    }

    /**
     * The value comes from the SDK config's force-close delay.
     */
    public long getCacheDuration() {
        return SdkConfigHolder.INSTANCE.getSdkConfig().getForceCloseDelay();
    }

    /**
     * With no ad_supported data at all, nothing is supported. Otherwise an SDK missing from the
     * object counts as supported, and only an explicit false turns it off. Example:
     * {"adcolony":false} rejects ADCOLONY and accepts every other SDK.
     */
    public boolean isAdSupported(AdSdk adSdk) {
        if (adSupport == null)
            return false;
        return adSupport.optBoolean(adSdk.getLowerCaseName(), true);
    }

    /**
     * Supported only when some entry in the SDK's range has ad_ver at or above the registered SDK
     * version and sdk_ver at most "2.15.1". An absent ad_ver defaults to "99999" and an absent
     * sdk_ver to "0", so a partial entry still passes on that side.
     */
    public boolean isAdapterVersionSupported(AdSdk adSdk) {
        // An SDK with no array under its lower-case name is unsupported, as is every SDK when
        // nativeAdSupport is the empty fallback.
        JSONArray sdkRange = nativeAdSupport.optJSONArray(adSdk.getLowerCaseName());
        if (sdkRange == null) {
            return false;
        }
        String sdkVersion = getSdkVersion(adSdk);
        for (int i = 0; i < sdkRange.length(); i++) {
            JSONObject obj = sdkRange.optJSONObject(i);
            // Entries that aren't objects are skipped. The first entry meeting both bounds returns
            // true, and later entries are not checked.
            if (obj != null) {
                String adVer = obj.optString("ad_ver", "99999");
                String sdkVer = obj.optString("sdk_ver", "0");
                if (AdUtils.compareVersions(adVer, sdkVersion) >= 0 && AdUtils.compareVersions("2.15.1", sdkVer) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * splConfig is set by loadSpl during construction, so this is non-null once the instance
     * exists.
     */
    public Pattern getSplPattern() {
        return splConfig.getPattern();
    }

    /**
     * The tracker is created once and loaded on every call, so reload refreshes the same instance.
     */
    public final void initTracker() {
        if (tracker == null)
            tracker = new AdSizeConfig2();
        tracker.load();
    }

    /**
     * If reading the config fails, adSupport becomes an empty object, which isAdSupported treats
     * as every SDK supported.
     */
    public final void loadAdSupport() {
        try {
            adSupport = SdkConfigHolder.INSTANCE.getSdkConfigManager().getJsonObject("ad_supported");
        } catch (Exception e) {
            adSupport = new JSONObject();
            Logger.logException(e);
        }
    }

    /**
     * Entries are added without clearing, so across reloads a format keeps its old entry unless
     * the new list has it again. Only JSONException is caught; it stops the loop, and items
     * already read stay registered.
     */
    public final void loadAdapters() {
        try {
            JSONArray array = SdkConfigHolder.INSTANCE.getSdkConfigManager().getJsonArray("adapters");
            for (int i = 0; i < array.length(); i++) {
                RefAdapterConfigDetails adapterConfigDetails = gson.fromJson(array.get(i).toString(), RefAdapterConfigDetails.class);
                adapterConfigs.put(adapterConfigDetails.getAdFormat(), adapterConfigDetails);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Any failure leaves an empty object, which updateNativeConfigEmpty counts as empty and which
     * makes isAdapterVersionSupported return false for every SDK.
     */
    public final void loadNativeAdSupport() {
        try {
            nativeAdSupport = SdkConfigHolder.INSTANCE.getSdkConfigManager().getJsonObject("native_ad_support");
        } catch (Exception e) {
            nativeAdSupport = new JSONObject();
            Logger.logException(e);
        }
    }

    /**
     * The same SplConfig instance is reloaded with the spl array; exceptions are not caught here.
     */
    public final void loadSpl() {
        if (splConfig == null)
            splConfig = new SplConfig();
        splConfig.load(SdkConfigHolder.INSTANCE.getSdkConfigManager().getJsonArray("spl"));
    }

    public boolean isAbNormalAdsEnabled() {
        return SdkConfigHolder.INSTANCE.getSdkConfig().isAbnormalAdsEnabled();
    }

    public boolean hasAdapters() {
        return adapterConfigs.size() > 0;
    }

    public boolean getInterstitialTimeLimitFlag() {
        return SdkConfigHolder.INSTANCE.getSdkConfig().isForceCloseEnabled();
    }

    public boolean getAutoPlaySoundFlag() {
        return SdkConfigHolder.INSTANCE.getSdkConfig().isAutoPlaySoundEnabled();
    }

    /**
     * Drops cached config objects and wrappers so that later getAdObject and getAdapter calls
     * rebuild them from current config. nativeConfigEmpty is not recomputed here, so SdkVersions
     * gets the flag as it stood before.
     */
    public void reload() {
        adObjects.clear();
        adWrappers.clear();
        loadNativeAdSupport();
        loadAdSupport();
        loadAdapters();
        applyNativeAdSupport(nativeConfigEmpty);
        initTracker();
        loadSpl();
    }

    public final void updateNativeConfigEmpty() {
        // Empty means absent or with no keys. For example, {} gives true and {"adcolony":[]} gives
        // false.
        nativeConfigEmpty = nativeAdSupport == null || nativeAdSupport.length() < 1;
    }

    public void setMismatchListener(AdapterMismatchListener adapterMismatchListener) {
        SdkVersions.INSTANCE.setMismatchListener(adapterMismatchListener);
    }

    public long getCacheTimeMillis() {
        // Converts the day threshold to milliseconds: 1 day gives 86,400,000. The first three
        // products are int arithmetic, since only the final 1000L is long, so results stay exact
        // only up to 24,855 days.
        return SdkConfigHolder.INSTANCE.getSdkConfig().getAbnormalAdsThreshold() * 24 * 60 * 60 * 1000L;
    }

    /**
     * Returns the cached value whenever the format key exists, even if that value is null;
     * otherwise it builds one through createAdObject. The null placeholder put for a new SDK is
     * replaced by a real map in createAdObject. For example, MESON NATIVE caches null and is not
     * rebuilt, while pairs that createAdObject rejects are not cached and are retried on each
     * call.
     */
    public Object getAdObject(AdSdk sdk, AdFormat format) {
        if (!adObjects.containsKey(sdk))
            adObjects.put(sdk, null);
        Map<AdFormat, Object> formats = adObjects.get(sdk);
        if (formats == null || !formats.containsKey(format)) {
            return createAdObject(sdk, format);
        } else return adObjects.get(sdk).get(format);
    }

    /**
     * Null or empty versions are ignored, so a blank value never replaces an earlier registration.
     */
    public void registerSdkVersion(AdSdk sdk, String version) {
        if (TextUtils.isEmpty(version))
            return;
        SdkVersions.INSTANCE.putSdkVersion(sdk, version);
    }

    /**
     * INTERSTITIAL and both rewarded formats use a plain AdWrapper, named by config section. A
     * format not listed leaves adapter null, and that null is still cached.
     */
    public final AdWrapper createAdapter(AdSdk sdk, AdFormat format) {
        AdWrapper adapter = null;
        switch (format) {
            case BANNER:
                adapter = new BannerAdWrapper(getJsonConfig(sdk));
                break;
            case INTERSTITIAL:
                adapter = new AdWrapper(getJsonConfig(sdk), "interstitial");
                break;
            case REWARDED_INTERSTITIAL:
            case REWARDED:
                adapter = new AdWrapper(getJsonConfig(sdk), "rewarded");
                break;
            case NATIVE:
                adapter = new NativeAdWrapper(getJsonConfig(sdk));
        }
        if (adWrappers.get(sdk) == null)
            adWrappers.put(sdk, new HashMap<>());
        adWrappers.get(sdk).put(format, adapter);
        return adapter;
    }

    /**
     * Same lookup-or-create pattern as getAdObject. A cached null wrapper is returned without
     * rebuilding.
     */
    public AdWrapper getAdapter(AdSdk sdk, AdFormat format) {
        if (!adWrappers.containsKey(sdk))
            adWrappers.put(sdk, null);
        Map<AdFormat, AdWrapper> formats = adWrappers.get(sdk);
        if (formats == null || !formats.containsKey(format)) {
            return createAdapter(sdk, format);
        } else return adWrappers.get(sdk).get(format);
    }

    /**
     * Maps a mediation adapter name to its SDK through the adapter config for the format. ADMOB
     * and GAM are treated as interchangeable: when the caller's sdk is one and the name resolves
     * to the other, the caller's sdk is kept. Example: GAM with a name resolving to ADMOB returns
     * GAM. An empty name or a format without adapter config gives NONE.
     */
    public AdSdk resolveSdk(AdSdk sdk, String adapterName, AdFormat format) {
        if (TextUtils.isEmpty(adapterName))
            return AdSdk.NONE;
        if (adapterConfigs.containsKey(format)) {
            AdSdk adapterSdk = adapterConfigs.get(format).getAdSdkByAdapterName(adapterName);
            if (sdk == AdSdk.ADMOB && adapterSdk == AdSdk.GAM)
                return sdk;
            if (sdk == AdSdk.GAM && adapterSdk == AdSdk.ADMOB)
                return sdk;
            return adapterSdk;
        }
        return AdSdk.NONE;
    }

    /**
     * This is the mediation section of the SDK config, used to build wrappers; config objects use
     * getAdConfigJson instead.
     */
    public final JSONObject getJsonConfig(AdSdk sdk) {
        return SdkConfigHolder.INSTANCE.getSdkConfig().getMediationConfig(sdk);
    }

    public AdSizeConfig2 getTracker() {
        return tracker;
    }

    /**
     * Read from the config key dp_max_stats, with 5 passed as the fallback.
     */
    public int getMaxStats() {
        return SdkConfigHolder.INSTANCE.getSdkConfigManager().getInt("dp_max_stats", 5);
    }

    /**
     * The same threshold that getCacheTimeMillis converts to milliseconds, here left in days.
     */
    public int getMaxDays() {
        return SdkConfigHolder.INSTANCE.getSdkConfig().getAbnormalAdsThreshold();
    }

    /**
     * Builds the config object for an SDK and format from that SDK's ad config JSON, then caches
     * it. Unsupported pairs return null before the caching step, so nothing is stored for them.
     */
    public final Object createAdObject(AdSdk sdk, AdFormat format) {
        Object obj = null;
        switch (sdk) {
            case ADCOLONY:
                switch (format) {
                    case BANNER:
                        obj = new AdNetworkConfig(getAdConfigJson(AdSdk.ADCOLONY));
                        break;
                    case INTERSTITIAL:
                        obj = new InterstitialAdParams(getAdConfigJson(AdSdk.ADCOLONY));
                        break;
                    case REWARDED:
                        obj = new RewardedAdData(getAdConfigJson(AdSdk.ADCOLONY));
                        break;
                    default:
                        return null;
                }
                break;
            case APPLOVIN:
            // MAX shares APPLOVIN's classes and APPLOVIN's config JSON, but the object is cached
            // under MAX's own key, so the two hold separate instances.
            case MAX:
                switch (format) {
                    case BANNER:
                        obj = new AppLovinHolder(getAdConfigJson(AdSdk.APPLOVIN));
                        break;
                    case INTERSTITIAL:
                        obj = new AppLovinInterstitialConfig(getAdConfigJson(AdSdk.APPLOVIN));
                        break;
                    case REWARDED:
                        obj = new RewardedAdConfig(getAdConfigJson(AdSdk.APPLOVIN));
                        break;
                    case NATIVE:
                        obj = new NativeConfig(getAdConfigJson(AdSdk.APPLOVIN));
                        break;
                    default:
                        return null;
                }
                break;
            case CHARTBOOST:
                switch (format) {
                    case BANNER:
                        obj = new AdNetworkConfigs(getAdConfigJson(AdSdk.CHARTBOOST));
                        break;
                    case INTERSTITIAL:
                        obj = new ChartboostSettings(getAdConfigJson(AdSdk.CHARTBOOST));
                        break;
                    case REWARDED:
                        obj = new ChartboostRewardedConfig(getAdConfigJson(AdSdk.CHARTBOOST));
                        break;
                    default:
                        return null;
                }
                break;
            case FYBER:
                switch (format) {
                    case BANNER:
                        obj = new BannerConfig3(getAdConfigJson(AdSdk.FYBER));
                        break;
                    case INTERSTITIAL:
                        obj = new FyberInterstitialConfig(getAdConfigJson(AdSdk.FYBER));
                        break;
                    case REWARDED:
                        obj = new RewardedConfig(getAdConfigJson(AdSdk.FYBER));
                        break;
                    default:
                        return null;
                }
                break;
            case FACEBOOK:
                switch (format) {
                    case BANNER:
                        obj = new AdConfigHolder2(getAdConfigJson(AdSdk.FACEBOOK));
                        break;
                    case INTERSTITIAL:
                        obj = new InterstitialConfig(getAdConfigJson(AdSdk.FACEBOOK));
                        break;
                    case REWARDED:
                        obj = new RewardedConfig5(getAdConfigJson(AdSdk.FACEBOOK));
                        break;
                    case NATIVE:
                        obj = new NativeConfigHolder(getAdConfigJson(AdSdk.FACEBOOK));
                        break;
                    default:
                        return null;
                }
                break;
            case GAM:
                switch (format) {
                    case BANNER:
                        obj = new GamBannerConfig(getAdConfigJson(AdSdk.GAM));
                        break;
                    case INTERSTITIAL:
                        obj = new GamInterstitialConfig(getAdConfigJson(AdSdk.GAM));
                        break;
                    case NATIVE:
                        obj = new GamNativeConfig(getAdConfigJson(AdSdk.GAM));
                        break;
                    case REWARDED_INTERSTITIAL:
                        obj = new GamRewardedInterstitialData(getAdConfigJson(AdSdk.GAM));
                        break;
                    case REWARDED:
                        obj = new GamRewardedConfig(getAdConfigJson(AdSdk.GAM));
                        break;
                    default:
                        return null;
                }
                break;
            case IRONSOURCE:
                switch (format) {
                    case BANNER:
                        obj = new BannerConfig2(getAdConfigJson(AdSdk.IRONSOURCE));
                        break;
                    case INTERSTITIAL:
                        obj = new IronSourceInterstitialConfig(getAdConfigJson(AdSdk.IRONSOURCE));
                        break;
                    case REWARDED:
                        obj = new NetworkConfigs(getAdConfigJson(AdSdk.IRONSOURCE));
                        break;
                    default:
                        return null;
                }
                break;
            case INMOBI:
                switch (format) {
                    case BANNER:
                        obj = new InMobiBannerConfig(getAdConfigJson(AdSdk.INMOBI));
                        break;
                    case INTERSTITIAL:
                        obj = new InterstitialConfigHolder(getAdConfigJson(AdSdk.INMOBI));
                        break;
                    case REWARDED:
                        obj = new RewardedAdConfig2(getAdConfigJson(AdSdk.INMOBI));
                        break;
                    case NATIVE:
                        obj = new NativeJsonAd(getAdConfigJson(AdSdk.INMOBI));
                        break;
                    default:
                        return null;
                }
                break;
            case MESON:
                switch (format) {
                    case BANNER:
                        obj = new AdDataStore(getAdConfigJson(AdSdk.MESON));
                        break;
                    case INTERSTITIAL:
                        obj = new NetworkConfig(getAdConfigJson(AdSdk.MESON));
                        break;
                    case REWARDED:
                        obj = new RewardedAdConfig(getAdConfigJson(AdSdk.MESON));
                        break;
                    case NATIVE:
                        // MESON NATIVE breaks out with obj still null, so unlike the default
                        // branch it caches null.
                        break;
                    default:
                        return null;
                }
                break;
            case MINTEGRAL:
                switch (format) {
                    case BANNER:
                        obj = new BannerWebConfig(getAdConfigJson(AdSdk.MINTEGRAL));
                        break;
                    case INTERSTITIAL:
                        obj = new MintegralAdConfig(getAdConfigJson(AdSdk.MINTEGRAL));
                        break;
                    case REWARDED:
                        obj = new MaxRewardedConfig(getAdConfigJson(AdSdk.MINTEGRAL));
                        break;
                    case NATIVE:
                        obj = new MintegralNativeConfig(getAdConfigJson(AdSdk.MINTEGRAL));
                        break;
                    default:
                        return null;
                }
                break;
            case PANGLE:
                switch (format) {
                    case BANNER:
                        obj = new BannerConfig(getAdConfigJson(AdSdk.PANGLE));
                        break;
                    case INTERSTITIAL:
                        obj = new PangleAdapter(getAdConfigJson(AdSdk.PANGLE));
                        break;
                    case REWARDED:
                        obj = new PangleRewardedConfig(getAdConfigJson(AdSdk.PANGLE));
                        break;
                    case NATIVE:
                        obj = new NativeAdConfig(getAdConfigJson(AdSdk.PANGLE));
                        break;
                    default:
                        return null;
                }
                break;
            case PREBID:
                switch (format) {
                    case BANNER:
                        obj = new BannerParams(getAdConfigJson(AdSdk.PREBID));
                        break;
                    case INTERSTITIAL:
                        obj = new InterstitialJsonConfig(getAdConfigJson(AdSdk.PREBID));
                        break;
                    case REWARDED:
                        obj = new AdConfig(getAdConfigJson(AdSdk.PREBID));
                        break;
                    case NATIVE:
                        obj = new NativeConfig(getAdConfigJson(AdSdk.PREBID));
                        break;
                    default:
                        return null;
                }
                break;
            case UNITY:
                switch (format) {
                    case BANNER:
                        obj = new AdNetworkConfigHolder(getAdConfigJson(AdSdk.UNITY));
                        break;
                    case INTERSTITIAL:
                        obj = new InterstitialJsonAd(getAdConfigJson(AdSdk.UNITY));
                        break;
                    case REWARDED:
                        obj = new RewardedConfig2(getAdConfigJson(AdSdk.UNITY));
                        break;
                    default:
                        return null;
                }
                break;
            case VUNGLE:
                switch (format) {
                    case BANNER:
                        obj = new VungleAdHolder(getAdConfigJson(AdSdk.VUNGLE));
                        break;
                    case INTERSTITIAL:
                        obj = new InterstitialAdConfig(getAdConfigJson(AdSdk.VUNGLE));
                        break;
                    case REWARDED:
                        obj = new VungleConfig(getAdConfigJson(AdSdk.VUNGLE));
                        break;
                    default:
                        return null;
                }
                break;
            case ADMOB:
                switch (format) {
                    case BANNER:
                        obj = new AdMobBannerConfig(getAdConfigJson(AdSdk.ADMOB));
                        break;
                    case INTERSTITIAL:
                        obj = new AdMobInterstitialConfig(getAdConfigJson(AdSdk.ADMOB));
                        break;
                    case REWARDED:
                        obj = new RewardedConfig4(getAdConfigJson(AdSdk.ADMOB));
                        break;
                    case REWARDED_INTERSTITIAL:
                        // Only this constructor also takes an object type,
                        // ADMOB_REWARDED_INTERSTITIAL_CID.
                        obj = new RewardedInterstitialConfig(getAdConfigJson(AdSdk.ADMOB), AdObjectType.ADMOB_REWARDED_INTERSTITIAL_CID);
                        break;
                    case NATIVE:
                        // ADMOB native reuses the GAM native config class, fed with ADMOB's JSON.
                        obj = new GamNativeConfig(getAdConfigJson(AdSdk.ADMOB));
                        break;
                    default:
                        return null;
                }
                break;
            default:
                return null;
        }
        // The nested map is created on first store, replacing any null placeholder that
        // getAdObject left for this sdk.
        if (adObjects.get(sdk) == null)
            adObjects.put(sdk, new HashMap<>());
        adObjects.get(sdk).put(format, obj);
        return obj;
    }

    /**
     * Per-SDK ad config, the source for every object built in createAdObject.
     */
    public final JSONObject getAdConfigJson(AdSdk sdk) {
        return SdkConfigHolder.INSTANCE.getSdkConfig().getAdSdkConfig(sdk);
    }
}
