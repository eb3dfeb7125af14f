/*
 * A Fyber interstitial placement is followed through this wrapper's listener. onAvailable releases
 * any previous instance, builds a new one through FyberInterstitialFactory from the shared state
 * holder, event bus and ad reference, and tells it the ad loaded. Show, click and hide then go to
 * that instance when it exists, while request start, show failure and unavailable events only pass
 * through. Each event ends by reaching the app's listener, if one was given.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;

/**
 * Fyber interstitial handed in directly: the app registers this wrapper's listener for its placement; each event is
 * followed (the ad spot's creative on availability, its WebView again on show), then passed on to the app's listener.
 */
public class FyberInterstitialAdapter extends BaseAdAdapter<Object> {

    /**
     * Cast from the mediation params, so a listener of another type makes the constructor throw
     * ClassCastException. When it is null, events are followed but not forwarded.
     */
    public final InterstitialListener publisherListener;

    public FyberInterstitialAdapter(MediationParams mediationParams) {
        super(mediationParams);
        this.publisherListener = (InterstitialListener) mediationParams.getListener();
    }

    @Override
    public Object getAdListener() {
        return interstitialListener;
    }

    /**
     * Left empty because the app registers the listener from getAdListener for its placement
     * itself.
     */
    @Override
    public void attachListener() {
    }

    public final InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onAvailable(String placementId) {
            // Each availability starts a fresh ad state; the factory picks the VAST or MRAID handler.
            releaseAdInstance();
            adInstance = new FyberInterstitialFactory().createAdapter(new AdNetworkParams(adStateHolder,
                    new AdInfo2(AdSdk.FYBER, adRef.get(), AdFormat.INTERSTITIAL, placementId),
                    adRef.get(), eventBus, ahListener, null, null, null, inAppBidding));
            adInstance.onAdLoaded(adRef.get());
            if (publisherListener != null) {
                publisherListener.onAvailable(placementId);
            }
        }

        @Override
        public void onShow(String placementId, ImpressionData impressionData) {
            // The shared state is marked stopped before the instance hears of the show.
            adStateHolder.markStopped();
            if (adInstance != null) {
                // No ad object comes with the show event, so null is passed on.
                adInstance.onAdObjectReady(null);
            }
            if (publisherListener != null) {
                publisherListener.onShow(placementId, impressionData);
            }
        }

        @Override
        public void onClick(String placementId) {
            if (adInstance != null) {
                adInstance.onAdClicked();
            }
            if (publisherListener != null) {
                publisherListener.onClick(placementId);
            }
        }

        @Override
        public void onHide(String placementId) {
            if (adInstance != null) {
                adInstance.onAdClosed();
            }
            if (publisherListener != null) {
                publisherListener.onHide(placementId);
            }
        }

        @Override
        public void onRequestStart(String placementId) {
            if (publisherListener != null) {
                publisherListener.onRequestStart(placementId);
            }
        }

        // A failed show leaves the instance untouched and is only forwarded.
        @Override
        public void onShowFailure(String placementId, ImpressionData impressionData) {
            if (publisherListener != null) {
                publisherListener.onShowFailure(placementId, impressionData);
            }
        }

        @Override
        public void onUnavailable(String placementId) {
            if (publisherListener != null) {
                publisherListener.onUnavailable(placementId);
            }
        }
    };
}
