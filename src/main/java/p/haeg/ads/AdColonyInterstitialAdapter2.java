/*
 * Wraps the publisher's AdColony interstitial listener so that ad events are observed before the
 * publisher sees them. getAdListener hands out interstitialListener in its place. Most of its
 * callbacks first run the base listener's handling, then update the tracked ad instance where
 * relevant, and then pass the event on to wrappedListener, which the constructor takes from the
 * mediation params. The tracked instance exists only after onOpened builds it, so clicks and
 * closes before that reach only the publisher.
 */
package p.haeg.ads;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;

public class AdColonyInterstitialAdapter2 extends BaseAdAdapter<AdColonyInterstitialWrapper> {

    /**
     * The publisher's own listener, cast from the mediation params. It is null when none was
     * given, and then events stop after tracking. A listener of another type makes the constructor
     * throw ClassCastException.
     */
    public final AdColonyInterstitialListener wrappedListener;

    // Forwards every AdColony callback to the publisher's listener after tracking it
    public final AdColonyInterstitialListener interstitialListener = new AdColonyInterstitialListener() {
        @Override
        public void onAudioStarted(AdColonyInterstitial interstitial) {
            super.onAudioStarted(interstitial);
            if (wrappedListener != null) {
                wrappedListener.onAudioStarted(interstitial);
            }
        }

        @Override
        public void onAudioStopped(AdColonyInterstitial interstitial) {
            super.onAudioStopped(interstitial);
            if (wrappedListener != null) {
                wrappedListener.onAudioStopped(interstitial);
            }
        }

        @Override
        public void onClicked(AdColonyInterstitial interstitial) {
            super.onClicked(interstitial);
            if (adInstance != null) {
                adInstance.onAdClicked();
            }
            if (wrappedListener != null) {
                wrappedListener.onClicked(interstitial);
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial interstitial) {
            super.onClosed(interstitial);
            // adInstance is null until onOpened runs, so a close before opening only reaches the
            // publisher. Otherwise the close is reported first and the tracked instance is stopped
            // after it.
            if (adInstance != null) {
                adInstance.onAdClosed();
                adInstance.onStop();
            }
            if (wrappedListener != null) {
                wrappedListener.onClosed(interstitial);
            }
        }

        @Override
        public void onExpiring(AdColonyInterstitial interstitial) {
            super.onExpiring(interstitial);
            if (wrappedListener != null) {
                wrappedListener.onExpiring(interstitial);
            }
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial interstitial, String product_id, int engagement_type) {
            super.onIAPEvent(interstitial, product_id, engagement_type);
            if (wrappedListener != null) {
                wrappedListener.onIAPEvent(interstitial, product_id, engagement_type);
            }
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial interstitial) {
            super.onLeftApplication(interstitial);
            if (wrappedListener != null) {
                wrappedListener.onLeftApplication(interstitial);
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial interstitial) {
            super.onOpened(interstitial);
            // Any earlier tracked instance is released first, so a reopened interstitial starts
            // from fresh state. The new adapter gets an AdInfo2 built from the wrapper held in
            // adRef, together with the shared state holder, event bus, listener and bidding flag,
            // and then receives the live interstitial as its ad object.
            releaseAdInstance();
            adInstance = new AdColonyInterstitialAdapter(
                    new AdNetworkParams(
                            adStateHolder,
                            createAdInstance(adRef.get(), null, null),
                            interstitial,
                            eventBus,
                            ahListener,
                            null,
                            null,
                            null,
                            inAppBidding
                    )
            );
            adInstance.onAdObjectReady(interstitial);
            if (wrappedListener != null) {
                wrappedListener.onOpened(interstitial);
            }
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial interstitial) {
            if (wrappedListener != null) {
                wrappedListener.onRequestFilled(interstitial);
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            if (wrappedListener != null) {
                wrappedListener.onRequestNotFilled(zone);
            }
        }
    };

    @Override
    public Object getAdListener() {
        return interstitialListener;
    }

    /**
     * Builds ad metadata tagged with ADCOLONY and INTERSTITIAL. The second and third parameters
     * are ignored.
     */
    public AdInfo2 createAdInstance(AdColonyInterstitialWrapper ad, String nil, Object nil2) {
        return new AdInfo2(
                AdSdk.ADCOLONY, ad,
                AdFormat.INTERSTITIAL
        );
    }

    @Override
    public void attachListener() {
    }

    @Override
    public void detachListener() {

    }

    /**
     * wrappedListener is final, so it is set here, and initAdapter runs only after it is in place.
     */
    public AdColonyInterstitialAdapter2(MediationParams mediationParams) {
        super(mediationParams);
        wrappedListener = (AdColonyInterstitialListener) mediationParams.getListener();
        initAdapter();
    }

}
