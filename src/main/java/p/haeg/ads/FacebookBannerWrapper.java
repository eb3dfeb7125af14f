/*
 * Wraps a Facebook Audience Network AdView by putting a proxy AdListener between the SDK and the
 * publisher's listener, which comes from MediationParams. Each callback is passed on to the
 * publisher's listener when one exists. A load event for the wrapped view first replaces any
 * previous adapter instance with a new banner adapter built through AdNetworkRouter, keyed by
 * placement id. It then hands that adapter the view and only afterwards tells the publisher.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

public class FacebookBannerWrapper extends BaseAdAdapter<AdView> {

    public final AdListener externalListener;

    public FacebookBannerWrapper(MediationParams h) {
        super(h);
        // A null listener is allowed, because every proxy callback checks for null. A listener of
        // another type fails the cast here.
        externalListener = (AdListener) h.getListener();
        initAdapter();
    }

    /**
     * Returns the proxy below, not the publisher's listener.
     */
    @Override
    public Object getAdListener() {
        return listener;
    }

    /**
     * Reads externalListener only when a callback fires, so it sees the value set in the
     * constructor even though the field initializer runs earlier.
     */
    public final AdListener listener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            if (externalListener != null) {
                externalListener.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Ignores load events for any ad other than the view held in adRef.
            if (ad != null && ad.equals(adRef.get())) {
                // Drops the previous adapter instance so a reload does not leave two adapters
                // alive.
                releaseAdInstance();
                adInstance = AdNetworkRouter.createBannerAdapter(AdSdk.FACEBOOK, ad.getPlacementId(), true,
                        AdSdk.FACEBOOK.getLowerCaseName(), new AdNetworkParams(adStateHolder, createAdInfo(adRef.get(), null, null), adRef.get(), eventBus, ahListener, null, null, null, inAppBidding));
                adInstance.onAdLoaded(adRef.get());

                if (externalListener != null) {
                    externalListener.onAdLoaded(ad);
                }
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (externalListener != null) {
                externalListener.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (externalListener != null) {
                externalListener.onLoggingImpression(ad);
            }
        }
    };

    public AdInfo2 createAdInfo(AdView adView, String source, Object data) {
        AdInfo2 adInfo = new AdInfo2(AdSdk.FACEBOOK, adView, AdFormat.BANNER, adView.getPlacementId());
        return adInfo;
    }

    @Override
    public void captureOriginalListener() {
    }

    @Override
    public void attachListener() {

    }
}
