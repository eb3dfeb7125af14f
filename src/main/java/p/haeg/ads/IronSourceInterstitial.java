/*
 * Adapts an ironSource interstitial by placing its own InterstitialListener between the SDK and
 * the publisher's listener. Each of its callbacks forwards to externalListener when one is set.
 * Opening also builds an ad-network handler through AdNetworkRouter, and click and close events
 * are passed to that handler. A separate ImpressionDataListener is registered in initAdapter and
 * removed in clearAd. It keeps the latest ImpressionData so the opening callback can name the
 * network that served the ad.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.ironsource.interstitial.IronsourceInterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import org.json.JSONObject;

public class IronSourceInterstitial extends BaseAdAdapter<IronsourceInterstitialAd> {
    public final InterstitialListener externalListener;
    public ImpressionData impressionData;

    public IronSourceInterstitial(MediationParams mediationParams) {
        super(mediationParams);
        // The publisher's listener must be an InterstitialListener or null, otherwise this cast
        // throws.
        externalListener = (InterstitialListener) mediationParams.getListener();
        // impressionListener is a field initializer, and those run right after super(), so it is
        // already set when initAdapter registers it.
        initAdapter();
        // Leaves a non-null placeholder built from an empty JSON object until the first impression
        // callback replaces it.
        impressionData = new ImpressionData(new JSONObject());
    }

    @Override
    public void attachListener() {
    }

    @Override
    public void detachListener() {
    }

    public final ImpressionDataListener impressionListener = new ImpressionDataListener() {
        @Override
        public void onImpressionSuccess(ImpressionData impressionData) {
            // Each impression overwrites the previous one, so opening uses the most recent.
            IronSourceInterstitial.this.impressionData = impressionData;
        }
    };

    public final InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            if (externalListener != null) externalListener.onInterstitialAdReady();
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            if (externalListener != null) externalListener.onInterstitialAdLoadFailed(ironSourceError);
        }

        @Override
        public void onInterstitialAdOpened() {
            if (adStateHolder != null) {
                adStateHolder.markStopped();
            }
            // Uses the ironSource name when the impression names no network.
            String mediation = impressionData.getAdNetwork() != null ? impressionData.getAdNetwork() : AdSdk.IRONSOURCE.getName();
            // If adRef holds no ad, no handler is created and the event is only forwarded.
            IronsourceInterstitialAd ad = adRef.get();
            if (ad != null) {
                adInstance = AdNetworkRouter.createInterstitialAdapter(AdSdk.IRONSOURCE, ad.getPlacementId(), false, mediation, new AdNetworkParams(adStateHolder, createAdWrapper(ad, null, null), ad, eventBus, ahListener, null, null, null, inAppBidding));
                if (adInstance != null) adInstance.onAdObjectReady(ad);
            }
            if (externalListener != null) externalListener.onInterstitialAdOpened();
        }

        @Override
        public void onInterstitialAdClicked() {
            // adInstance stays null until an open has created it, so earlier clicks and closes are
            // only forwarded.
            if (adInstance != null) adInstance.onAdClicked();
            if (externalListener != null) externalListener.onInterstitialAdClicked();
        }

        @Override
        public void onInterstitialAdClosed() {
            if (adInstance != null) adInstance.onAdClosed();
            if (externalListener != null) externalListener.onInterstitialAdClosed();
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            adStateHolder.markStopped();
            if (externalListener != null) externalListener.onInterstitialAdShowSucceeded();
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
            if (externalListener != null) externalListener.onInterstitialAdShowFailed(error);
        }
    };

    @Override
    public Object getAdListener() {
        return interstitialListener;
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        IronSource.addImpressionDataListener(impressionListener);
    }

    @Override
    public void clearAd() {
        super.clearAd();
        IronSource.removeImpressionDataListener(impressionListener);
    }

    public AdInfo2 createAdWrapper(IronsourceInterstitialAd ad, String adUnitOverride, Object adPayload) {
        // The placement id serves as the ad unit id.
        return new AdInfo2(AdSdk.IRONSOURCE, ad, AdFormat.INTERSTITIAL, ad.getPlacementId());
    }

}
