/*
 * Wraps an ironSource rewarded ad by acting as its LevelPlay rewarded video listener. Each
 * callback does its own work and then passes the event on to the app's listener, which is taken
 * from the params. When the ad opens, the wrapper builds a per-display handler through
 * AdNetworkRouter and gives it the current activity. The handler is named after the network in the
 * most recent impression data. initAdapter registers an impression listener with IronSource to
 * keep that data current, and clearAd removes it again.
 */
package p.haeg.ads;

import android.app.Activity;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class IronSourceRewardedAdapter extends BaseAdAdapter<IronsourceRewardedAd> {


    /**
     * The app's own listener; each callback below passes its event on only when this is not null,
     * and clearAd sets it to null.
     */
    public LevelPlayRewardedVideoListener mediatorListener;
    public ImpressionData impressionData;

    public IronSourceRewardedAdapter(MediationParams params) {
        super(params);
        this.mediatorListener = (LevelPlayRewardedVideoListener) params.getListener();
        // Impression data is built from an empty JSON object, so onAdOpened has an instance to
        // query before the first impression callback replaces it.
        impressionData = new ImpressionData(new JSONObject());
        // Called last, after the field initializers have created both listeners, so initAdapter
        // registers a non-null impression listener.
        initAdapter();
    }

    /**
     * Stands in for the app's listener and is what getAdObject hands out.
     */
    public final LevelPlayRewardedVideoListener rewardedVideoListener = new LevelPlayRewardedVideoListener() {

        @Override
        public void onAdAvailable(AdInfo adInfo) {
            ReflectionUtils.findObject(InneractiveFullScreenAdRewardedListener.class, InneractiveAdSpotManager.get(), 10);
            Logger.log("onAdAvailable - " + adInfo.toString());
            if (mediatorListener != null) {
                mediatorListener.onAdAvailable(adInfo);
            }
        }

        @Override
        public void onAdUnavailable() {
            Logger.log("onAdUnavailable");
            if (mediatorListener != null) {
                mediatorListener.onAdUnavailable();
            }
        }

        @Override
        public void onAdOpened(AdInfo adInfo) {
            Logger.log("onAdOpened - " + adInfo.toString());
            // Releases the handler left from an earlier display and resets the state holder before
            // a new handler is built below.
            releaseAdInstance();
            if (adStateHolder != null) {
                adStateHolder.markStopped();
            }
            Activity activity = ActivityTracker.getCurrentActivity();
            ReflectionUtils.findObject(AtomicReference.class, activity, 7);
            // With no current activity, no handler is built and the app's onAdOpened is not
            // forwarded either.
            if (activity == null) {
                return;
            }

            // Prefer the network reported by the last impression, fall back to ironSource itself
            String networkName = impressionData.getAdNetwork() != null ? impressionData.getAdNetwork() : AdSdk.IRONSOURCE.getName();
            // adRef is weak, so the ad may already be gone; adInstance then stays null after the
            // release above.
            IronsourceRewardedAd ad = adRef.get();
            if (ad != null) {
                adInstance = AdNetworkRouter.createRewardedAdapter(AdSdk.IRONSOURCE, ad.getPlacementId(), false, networkName, new AdNetworkParams(adStateHolder, buildAdData(ad, null, null), activity, eventBus, ahListener, null, null, null, null));
            }
            // createRewardedAdapter may return null; the handler step is then skipped, but the app
            // still receives onAdOpened.
            if (adInstance != null) {
                adInstance.onAdObjectReady(activity);
            }
            if (mediatorListener != null) {
                mediatorListener.onAdOpened(adInfo);
            }
        }

        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            if (mediatorListener != null) {
                mediatorListener.onAdShowFailed(ironSourceError, adInfo);
            }
        }

        @Override
        public void onAdClicked(Placement placement, AdInfo adInfo) {
            if (mediatorListener != null) {
                mediatorListener.onAdClicked(placement, adInfo);
            }
        }

        @Override
        public void onAdRewarded(Placement placement, AdInfo adInfo) {
            if (mediatorListener != null) {
                mediatorListener.onAdRewarded(placement, adInfo);
            }
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            if (mediatorListener != null) {
                mediatorListener.onAdClosed(adInfo);
            }
        }
    };

    public final ImpressionDataListener impressionDataListener = new ImpressionDataListener() {
        @Override
        public void onImpressionSuccess(ImpressionData impressionData) {
            // The qualified this is required because the parameter shadows the outer field, and a
            // bare assignment would only write the parameter to itself.
            IronSourceRewardedAdapter.this.impressionData = impressionData;
        }
    };

    @Override
    public Object getAdObject() {
        // Returns the wrapping listener rather than the ad; getAdListener delegates here.
        return rewardedVideoListener;
    }

    @Override
    public Object getAdListener() {
        return getAdObject();
    }

    @Override
    public void captureOriginalListener() {
    }

    @Override
    public void attachListener() {
    }

    @Override
    public void initAdapter() {
        // The base call runs captureOriginalListener and attachListener, both empty here, before the
        // impression listener is added.
        super.initAdapter();
        // The listener is registered with IronSource globally, so each impression callback updates
        // this adapter's impressionData until clearAd removes it.
        IronSource.addImpressionDataListener(impressionDataListener);
    }

    public AdInfo2 buildAdData(IronsourceRewardedAd object, String adUnitId, Object customData) {
        // Only the placement id identifies the ad here; adUnitId and customData do not enter the
        // result.
        return new AdInfo2(AdSdk.IRONSOURCE, object, AdFormat.REWARDED, object.getPlacementId());
    }

    @Override
    public void clearAd() {
        super.clearAd();
        // The global impression listener is removed after the base cleanup, so IronSource stops
        // writing into this adapter.
        IronSource.removeImpressionDataListener(impressionDataListener);
        mediatorListener = null;
    }
}
