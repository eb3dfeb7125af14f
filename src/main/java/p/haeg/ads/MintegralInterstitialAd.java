/*
 * Tracks a Mintegral interstitial and can close it on demand. When a fullscreen duration limit is
 * exceeded, it publishes a force-close event. Before a forced close, it finds the SDK's video-out
 * listener inside the activity by reflection and calls its onAdClose with a unit id read from the
 * mediator bundle. On display, it publishes the current activity and binds it to the events object
 * when it is the reward video activity.
 */
package p.haeg.ads;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;
import com.mbridge.msdk.videocommon.listener.InterVideoOutListener;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

/**
 * Subscribes to the force-close and duration events only in extractAdData, and unsubscribes in
 * onAdDestroyed, so a destroyed ad never reacts to close requests.
 */
public class MintegralInterstitialAd extends AdNetworkBase {

    /**
     * Null until loadAdapterConfig runs. closeMintegralAd checks it for null, while extractAdData
     * reads it directly.
     */
    public MintegralAdConfig adConfig;
    /**
     * Built once in the constructor and reused for each subscribe and unsubscribe call.
     */
    public final List<EventSubscription<?>> closeListeners = new ArrayList<>();

    /**
     * The listener objects must exist before extractAdData subscribes them. loadAdapterConfig must
     * run before processAd, which passes adConfig to the events object.
     */
    public MintegralInterstitialAd(AdNetworkParams h) {
        super(h, createAdPlan(h));
        registerCloseListeners();
        loadAdapterConfig();
        processAd(h.getLoadedAd(), h.getMediatorExtraData(), null);
    }

    /**
     * Builds the player config passed to the features controller, keyed by the interstitial player
     * object type, with JSON data, the caller's scope, and the default and main coroutine
     * dispatchers.
     */
    public static VideoMuter createPlayerConfig(AdNetworkParams h) {
        return new MintegralPlayerConfig(new PlayerParams(
                        AdSdk.MINTEGRAL,
                        AdFormat.INTERSTITIAL,
                        AdDataType.JSON,
                        h.getScope(),
                        AdObjectType.MINTEGRAL_INTERSTITIAL_PLAYER,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        AdObjectType.MINTEGRAL_INTERSTITIAL_PLAYER.toString(),
                        PlayerConfigOwner.AD)
        );
    }

    public static FeaturesController createAdPlan(AdNetworkParams h) {
       return new FeaturesController(new AdConfigParams(
                h.getEventBus(),
                h.getScope(),
                AdSdk.MINTEGRAL,
                AdFormat.INTERSTITIAL,
                "com.mbridge.msdk.reward.player.MBRewardVideoActivity",
                h.getMediatorExtraData().getAdSdk() == AdSdk.MAX,
               createPlayerConfig(h)
        ));
   }

    @Override
    public JSONObject extractJson(Object ad) {
        // Ignores its argument and reads the object held by the events object's reference holder.
        // A non-null value must be a JSONObject, or the cast throws ClassCastException.
        Object configNestedData = adSource.getReferenceHolder().getAdObject();
        return configNestedData != null ? (JSONObject) configNestedData : null;
    }

    @Override
    public Object extractPlayerData(Object ad) {
        // Uses the mediator's ad object, not the argument.
        return getAdNetworkParams().getMediatorExtraData().getAd();
    }

    public final void loadAdapterConfig() {
        adConfig = (MintegralAdConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL);
    }

    public final void registerCloseListeners() {
        closeListeners.add(new EventSubscription<>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onDurationExceeded));
        closeListeners.add(new EventSubscription<>(AdEvent.BEFORE_AD_FORCE_CLOSED, this::closeMintegralAd));
    }

    public final Unit onDurationExceeded(long duration) {
        // The duration value is not used, and exceeding the limit always requests a forced close.
        getEventBus().publish(AdEvent.ON_AD_FORCE_CLOSED, Boolean.TRUE);
        return Unit.INSTANCE;
    }

    public final Unit closeMintegralAd(Activity activity) {
        Bundle extraData = getAdNetworkParams().getMediatorExtraData().getBundle();
        // Without the bundle there is no unit id, and without the config there is no reflection
        // path, so the manual close is skipped.
        if (extraData == null || adConfig == null) {
            Logger.error("Mintegral from Max can not get bundle, or config is null, so can not perform manual close!", true);
            return Unit.INSTANCE;
        }
        // The two SDK classes are checked before they are referenced, so a missing class is logged
        // and the method returns early.
        if (!CommonUtils.isClassAvailable("com.mbridge.msdk.videocommon.listener.InterVideoOutListener")) {
            logMissingClass("com.mbridge.msdk.videocommon.listener.InterVideoOutListener");
            return Unit.INSTANCE;
        }
        if (!CommonUtils.isClassAvailable("com.mbridge.msdk.out.MBridgeIds")) {
            logMissingClass("com.mbridge.msdk.out.MBridgeIds");
            return Unit.INSTANCE;
        }
        RefStringConfigAdNetworksDetails md = adConfig.getForceCloseDetails();
        // The bundle key comes from the config, and the value read is passed as both constructor
        // arguments of MBridgeIds.
        String unitId = extraData.getString(md.getKey());
        InterVideoOutListener interVideoOutListener = ReflectionUtils.findObject(AdObjectType.MINTEGRAL_INTERSTITIAL_FORCE_CLOSE_INTERFACE, InterVideoOutListener.class, activity, md.getMd());
        // When no listener is found nothing is closed. An exception from onAdClose is logged, not
        // rethrown.
        if (interVideoOutListener != null) {
            try {
                Logger.info("Manually invoking Mintegral's interVideoOutListener.onAdClose!", true);
                interVideoOutListener.onAdClose("", new MBridgeIds(unitId, unitId), null);
            } catch (Exception e) {
                Logger.error("Manual invoke of Mintegral's Interstitial onAdClose throws exception: " + e, true);
            }
        }
        return Unit.INSTANCE;
    }

    public final void logMissingClass(String className) {
        Logger.error("Mintegral's important class [" + className + "] does not exists, so can not perform manual close!", true);
    }

    @Override
    public void bindAdData(Object ad, AdInfo2 adMetadata) {
        adSource = new MintegralAdEvents(ad, adMetadata, adConfig);
    }

    @Override
    public Object extractAdData(Object ad, String devString) {
        getEventBus().subscribeAll(closeListeners);
        // The WebView search runs asynchronously, so the ad is returned unchanged without waiting.
        // Only a non-null WebView reaches the block detector.
        ReflectionUtils.findObjectAsync(AdObjectType.MINTEGRAL_INTERSTITIAL_JSON_WEBVIEW, WebView.class, ad, adConfig.getWebViewDetails().getJsonMD(), (webView) -> {
            if (webView != null) {
                blockDetector.setWebView(webView);
            }
        });
        return ad;
    }

    @Override
    public void onAdObjectReady(Object ad) {
        // Published even when the reward video activity class is missing.
        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, ad);
        if (!CommonUtils.isClassAvailable("com.mbridge.msdk.reward.player.MBRewardVideoActivity")) {
            return;
        }
        Activity activity = ActivityTracker.getCurrentActivity();
        // Both events carry the current activity, which may be null or a different activity type.
        // Only an MBRewardVideoActivity is bound to the events object.
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        if (activity instanceof MBRewardVideoActivity) {
            adSource.bindActivity(activity);
        }
    }

    @Override
    public void onAdDestroyed() {
        getEventBus().unsubscribe(closeListeners);
        super.onAdDestroyed();
    }

}
