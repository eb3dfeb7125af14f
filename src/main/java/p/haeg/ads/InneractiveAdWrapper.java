/*
 * Finds the SDK's active ad spot for this ad unit through reflection and pulls out its data:
 * creative id, ad URL, creative type, and either a VAST video URL or MRAID HTML. setReference is
 * the entry point, and a found spot stays until reset. parseParams runs first and sets adType and
 * isVideo; extractAdData then picks the video or the HTML branch from those two. Search keys and
 * depths come from the provider's remote config.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.ui.IAmraidWebViewController;

import java.lang.ref.WeakReference;
import java.util.Map;

public class InneractiveAdWrapper implements AdReferenceHolder<Object> {
    public final BaseRemoteConfig provider;
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public final String adUnitId;
    public CreativeType adType;
    public String creativeId;
    public boolean isVideo;
    public String adUrl;
    public Map<String, String> adParams;
    public String htmlContent;
    public String videoUrl;
    public InneractiveAdSpot adSpot;
    public final FyberReflectionIds dataExtractor;

    public enum CreativeType {
        MRAID(4),
        VIDEO(8),
        UNKNOWN(0);

        public final int value;

        CreativeType(int value) {
            this.value = value;
        }

        /**
         * Maps the SDK's numeric type code: 8 gives VIDEO, 4 gives MRAID, and any other code, 0
         * included, gives UNKNOWN.
         */
        public static CreativeType fromValue(int value) {
            for (CreativeType e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return UNKNOWN;
        }
    }


    public InneractiveAdWrapper(BaseRemoteConfig provider, AdSdk adSdk, AdFormat adFormat, String adUnitId, FyberReflectionIds dataExtractor) {
        this.provider = provider;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.adUnitId = adUnitId;
        this.dataExtractor = dataExtractor;
    }

    @Override
    public void setReference(WeakReference<Object> adObject) {
        // The passed reference is not read; once a spot is held, later calls return until reset
        // clears it.
        if (adSpot != null) {
            return;
        }

        if (!(CommonUtils.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveAdSpotManager") && CommonUtils.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveAdSpot") && CommonUtils.isClassAvailable("com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController"))) {
            return;
        }

        // The active-spot map is searched for up to depth 50 from the manager singleton.
        Map<?, ?> activeAdSpots = ReflectionUtils.findObject(dataExtractor.getInneractiveAdSpotManager(), Map.class, InneractiveAdSpotManager.get(), 50);
        if (activeAdSpots == null) {
            return;
        }

        // Defaults before parsing; parseParams may change both.
        isVideo = false;
        adType = CreativeType.MRAID;

        // The first available spot in the map's iteration order wins.
        for (Map.Entry<?, ?> entry : activeAdSpots.entrySet()) {
            if (entry.getValue() != null && isAdAvailable((InneractiveAdSpot) entry.getValue())) {
                adSpot = (InneractiveAdSpot) entry.getValue();
                parseParams(adSpot);
                extractAdData(adSpot);
                break;
            }
        }
    }


    /**
     * Searches the spot's content for the ad unit id string, and falls back to the spot itself if
     * that throws. Throwables are logged rather than passed on. The spot counts as ready only when
     * the SDK says it is ready and the search found a match.
     */
    public final boolean isSpotReady(InneractiveAdSpot adSpot) {
        ReflectionResult<String> data = null;
        try {
            data = extractString(adSpot.getAdContent());
        } catch (Throwable t) {
            Logger.logException(t);
            Logger.logDebug("Trying to get string data with only spot object...", true);
            try {
                data = extractString(adSpot);
            } catch (Throwable tt) {
                Logger.logError("Still problem to get string data even with only spot object!");
                Logger.logException(tt);
            }
        }
        return (adSpot.isReady() && data != null);
    }

    @Override
    public Object getAdObject() {
        // Returns the parsed params map, not the spot; it is null until parseParams finds a map.
        return adParams;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public InneractiveAdSpot getSpot() {
        return adSpot;
    }


    public String getHtmlContent() {
        return htmlContent;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public boolean isVideo() {
        // True only when the content type mentions video and the type code is VIDEO.
        return isVideo && adType == CreativeType.VIDEO;
    }

    public final ReflectionResult<String> extractString(Object adContent) {
        return ObjectSearch.findFirstMatch(adContent, adUnitId, provider.getAdUnitIdConfig().getActualMd(adSdk, adFormat));
    }

    public final void extractAdData(Object adContent) {
        if (isVideo && adType == CreativeType.VIDEO) {
            // The VAST tag is tried first; the escaped-tag search runs only when it finds nothing,
            // and if both fail videoUrl keeps its earlier value.
            ReflectionResult<String> videoUrl = ObjectSearch.findMatchCached(
                    dataExtractor.getVastTag(),
                    adContent,
                    provider.getVideoUrlConfig().getKey(),
                    false,
                    provider.getVideoUrlConfig().getMl(),
                    provider.getVideoUrlConfig().getActualMd(adSdk, adFormat)
            );
            if (videoUrl != null) {
                this.videoUrl = videoUrl.getObject();
            } else {
                videoUrl = ObjectSearch.findMatchCached(
                        dataExtractor.getVastEscapedTag(),
                        adContent,
                        provider.getVideoUrlFallbackConfig().getKey(),
                        false,
                        provider.getVideoUrlFallbackConfig().getMl(),
                        provider.getVideoUrlFallbackConfig().getActualMd(adSdk, adFormat)
                );
            }
            if (videoUrl != null) {
                this.videoUrl = videoUrl.getObject();
            }

        } else {

            if (CommonUtils.isClassAvailable("com.fyber.inneractive.sdk.ui.IAmraidWebViewController")) {
                // When the MRAID controller class exists, the search is narrowed to that
                // controller, found at depth 1.
                adContent = ReflectionUtils.findObject(IAmraidWebViewController.class, adContent, 1);
            }

            RefStringConfigAdNetworksDetails htmlConfig = this.provider.getHtmlConfig();
            ReflectionResult<String> htmlContent = ObjectSearch.findFirst(
                    adContent,
                    htmlConfig.getKey(),
                    htmlConfig.getMl(),
                    htmlConfig.getMd()
            );

            if (htmlContent != null) {
                this.htmlContent = htmlContent.getObject();
            } else {
                // A missing HTML tag is only logged, and htmlContent keeps whatever it held.
                Logger.logError("Can not get HTML[" + htmlConfig.getKey() + "] tag from fyber object: " + adContent, true);
            }
        }
    }

    /**
     * adType is not cleared, but setReference sets it back to MRAID before parsing again.
     */
    public void reset() {
        adSpot = null;
        adParams = null;
        creativeId = null;
        adUrl = null;
        htmlContent = null;
        videoUrl = null;
        isVideo = false;
    }

    public final void parseParams(Object adSpot) {
        // The map holding the creative id key is taken as the params map, and each key below is
        // tried as given, then lowercased.
        ReflectionResult<String> reflectionResult = ObjectSearch.findMatch(
                dataExtractor.getCid(),
                adSpot,
                provider.getCreativeIdConfig().getKey(),
                provider.getParamsConfig().getMd()
        );

        if (reflectionResult != null && reflectionResult.getParent() instanceof Map) {
            this.adParams = (Map<String, String>) reflectionResult.getParent();

            creativeId = adParams.get(provider.getCreativeIdConfig().getKey());
            if (creativeId == null) {
                creativeId = adParams.get(provider.getCreativeIdConfig().getKey().toLowerCase());
                // Only the lowercase-key value is trimmed, from the tag onward with the tag kept;
                // for example "x<crid>12" becomes "<crid>12".
                if (creativeId != null && creativeId.contains("<crid>")) {
                    creativeId = creativeId.substring(creativeId.indexOf("<crid>"));
                }
            }

            adUrl = adParams.get(provider.getAdUrlConfig().getKey());
            if (adUrl == null) {
                adUrl = adParams.get(provider.getAdUrlConfig().getKey().toLowerCase());
            }

            String adTypeValue = adParams.get(provider.getAdTypeConfig().getKey());
            if (adTypeValue == null) {
                adTypeValue = adParams.get(provider.getAdTypeConfig().getKey().toLowerCase());
            }

            if (adTypeValue != null) {
                try {
                    // A non-numeric code is logged, and adType keeps its earlier value, MRAID
                    // after setReference.
                    this.adType = CreativeType.fromValue(Integer.parseInt(adTypeValue));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // Once isVideo is true it stays true until reset. A content type such as "Video/MP4"
            // lowercases to contain "video" and sets it.
            if (!isVideo) {
                String adContentType = adParams.get(provider.getContentTypeConfig().getKey());
                if (adContentType == null) {
                    adContentType = adParams.get(provider.getContentTypeConfig().getKey().toLowerCase());
                }
                isVideo = !TextUtils.isEmpty(adContentType) && adContentType.toLowerCase().contains("video");
            }
        }
    }


    public final boolean isAdAvailable(InneractiveAdSpot adSpot) {
        // For full-screen formats the spot counts only when its controller is available and holds
        // this ad unit id; other formats use isSpotReady.
        if (adFormat == AdFormat.INTERSTITIAL || adFormat == AdFormat.REWARDED) {
            InneractiveFullscreenUnitController controller =
                    ReflectionUtils.findObject(dataExtractor.getInneractiveFullscreenUnitController(), InneractiveFullscreenUnitController.class, adSpot, provider.getControllerConfig().getActualMd(adSdk, adFormat));

            if (controller != null && controller.isAvailable()) {
                return ObjectSearch.findMatch(dataExtractor.getFullscreenUnitControllerString(), controller, adUnitId, provider.getAdUnitIdConfig().getActualMd(adSdk, adFormat)) != null;
            }
            return false;
        } else {
            return isSpotReady(adSpot);
        }
    }

    public void release() {

    }
}
