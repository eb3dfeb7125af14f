/*
 * Wraps a publisher's AdColony banner listener so the adapter sees each banner event first and
 * then forwards it to the publisher's listener, if one was given. When a request is filled, the
 * adapter stores the delivered view on the wrapper held in adRef, releases any earlier ad
 * instance, builds a fresh load-callback holder from that wrapper and reports the load. On close
 * it stops that instance. attachListener and detachListener do nothing because the SDK is handed
 * adViewListener through getAdListener instead.
 */
package p.haeg.ads;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.banner.AdColonyBannerWrapper;

public class AdColonyBannerAdapter extends BaseAdAdapter<AdColonyBannerWrapper> {

    /**
     * Publisher's own listener, cast from the mediation params; it may be null, so each forward
     * below checks it first.
     */
    public final AdColonyAdViewListener listener;

    public AdColonyBannerAdapter(MediationParams mediationAdParams) {
        super(mediationAdParams);
        this.listener = (AdColonyAdViewListener) mediationAdParams.getListener();
        initAdapter();
    }

    @Override
    public void attachListener() {
        // no op
    }

    @Override
    public void detachListener() {
        // no op
    }

    @Override
    public Object getAdListener() {
        return adViewListener;
    }

    /**
     * Only the wrapper is used; the ad unit id and request object arguments are ignored. The zone
     * id is read from the AdColony view already on the wrapper, so that view must be set first, as
     * onRequestFilled does.
     */
    public AdInfo2 createAdInfo(AdColonyBannerWrapper wrapper, String adUnitId, Object admobAdManagerRequestObj) {
        return new AdInfo2(
                AdSdk.ADCOLONY,
                wrapper.getContainer(),
                AdFormat.BANNER,
                wrapper.getAdColonyAdView().getZoneId());
    }

    public final AdColonyAdViewListener adViewListener = new AdColonyAdViewListener() {
        @Override
        public void onRequestFilled(AdColonyAdView ad) {
            // Must come before createAdInfo below, which reads the zone id from this view.
            adRef.get().setAdColonyAdView(ad);
            // Frees the instance from an earlier fill before the new holder replaces it.
            releaseAdInstance();
            adInstance = new AdColonyLoadCallbackHolder(new AdNetworkParams(adStateHolder, createAdInfo(adRef.get(), null, null), ad, eventBus, ahListener, null, adRef.get().getContainer(), null, inAppBidding));
            if (adInstance != null) {
                adInstance.onAdLoaded(ad);
            }

            if (listener != null) {
                listener.onRequestFilled(ad);
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone AdColonyZone) {
            super.onRequestNotFilled(AdColonyZone);
            if (listener != null) {
                listener.onRequestNotFilled(AdColonyZone);
            }
        }

        @Override
        public void onClicked(AdColonyAdView ad) {
            super.onClicked(ad);
            if (listener != null) {
                listener.onClicked(ad);
            }
        }

        @Override
        public void onOpened(AdColonyAdView ad) {
            super.onOpened(ad);
            if (listener != null) {
                listener.onOpened(ad);
            }
        }

        @Override
        public void onClosed(AdColonyAdView ad) {
            super.onClosed(ad);
            if (adInstance != null) {
                // Ends tracking for the instance created at fill time; it is null if no fill has
                // happened yet.
                adInstance.onStop();
            }
            if (listener != null) {
                listener.onClosed(ad);
            }
        }

        @Override
        public void onLeftApplication(AdColonyAdView ad) {
            super.onLeftApplication(ad);
            if (listener != null) {
                listener.onLeftApplication(ad);
            }
        }
    };
}
