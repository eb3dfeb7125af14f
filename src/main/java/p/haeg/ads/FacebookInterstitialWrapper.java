/*
 * Each event on a Meta interstitial first reaches the tracked ad's network instance and then the
 * app's listener. On a load of the tracked ad, the old instance is released and a new
 * FacebookInterstitialAdNetwork is built from the shared adStateHolder, eventBus, ahListener and
 * inAppBidding. Display, click and dismiss events then go to that instance when it exists, while
 * impression and error events only pass through. After clearAd drops the app's listener, later
 * events no longer reach the app.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;

/**
 * Meta interstitial handed in directly: the app puts this wrapper's listener on its InterstitialAd; each event is
 * followed, then passed on to the app's own listener.
 */
public class FacebookInterstitialWrapper extends BaseAdAdapter<InterstitialAd> {

    /**
     * Cast from the mediation params' listener, so a listener of another type makes the
     * constructor throw ClassCastException; null means no app listener, and every callback checks
     * for that before forwarding.
     */
    public InterstitialAdExtendedListener delegateListener;

    public FacebookInterstitialWrapper(MediationParams mediationParams) {
        super(mediationParams);
        this.delegateListener = (InterstitialAdExtendedListener) mediationParams.getListener();
    }

    @Override
    public Object getAdListener() {
        return interstitialListener;
    }

    public final InterstitialAdExtendedListener interstitialListener = new InterstitialAdExtendedListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            // Only the tracked ad gets a network instance; every load still reaches the app.
            if (adRef.get() == ad) {
                // The previous instance is released before it is replaced, so a second load of the
                // same ad does not leave two instances following it.
                releaseAdInstance();
                adInstance = new FacebookInterstitialAdNetwork(new AdNetworkParams(adStateHolder,
                        new AdInfo2(AdSdk.FACEBOOK, ad, AdFormat.INTERSTITIAL, ad.getPlacementId()),
                        ad, eventBus, ahListener, null, null, null, inAppBidding));
                adInstance.onAdLoaded(ad);
            }
            if (delegateListener != null) {
                delegateListener.onAdLoaded(ad);
            }
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // A display that comes before any tracked load finds adInstance null, and the event
            // still goes to the app.
            if (adInstance != null) {
                adInstance.onAdObjectReady(ad);
            }
            if (delegateListener != null) {
                delegateListener.onInterstitialDisplayed(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (adInstance != null) {
                adInstance.onAdClicked();
            }
            if (delegateListener != null) {
                delegateListener.onAdClicked(ad);
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (adInstance != null) {
                adInstance.onAdClosed();
            }
            if (delegateListener != null) {
                delegateListener.onInterstitialDismissed(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (delegateListener != null) {
                delegateListener.onLoggingImpression(ad);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (delegateListener != null) {
                delegateListener.onError(ad, adError);
            }
        }
    };

    /**
     * Left empty because the app sets the object from getAdListener on its InterstitialAd itself.
     */
    @Override
    public void attachListener() {
    }

    @Override
    public void clearAd() {
        super.clearAd();
        this.delegateListener = null;
    }
}
