/*
 * Interposes on an InMobi interstitial used as a rewarded ad. captureOriginalListener finds the
 * app's own listener on the ad by reflection, attachListener puts eventListener in its place, and
 * clearAd restores the app's listener. Each callback eventListener overrides forwards to the app's
 * listener when one was found. On load success, display, click and dismissal it also drives
 * adInstance, the per-network adapter that AdNetworkRouter builds from the ad's metadata.
 * userListener and adInstance are the state shared between the class and its callbacks.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

public class InMobiRewardedAdapter extends BaseAdAdapter<InMobiInterstitial> {

    public InMobiRewardedAdapter(MediationParams params) {
        super(params);
        initAdapter();
    }


    @Override
    public Object getAdListener() {
        return null;
    }

    public InterstitialAdEventListener userListener = null;

    @Override
    public void captureOriginalListener() {
        // Expected to run before attachListener, since after the swap the ad's listener is
        // eventListener. When nothing is found, userListener stays null and callbacks drive only
        // adInstance.
        userListener = ReflectionUtils.findObject(AdObjectType.INMOBI_REWARDED_LISTENER, InterstitialAdEventListener.class, adRef.get(), 3);
    }

    @Override
    public void attachListener() {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setListener(eventListener);
        }
    }

    /**
     * The app's listener goes back on the ad before the base clear runs, so later InMobi callbacks
     * reach the app directly.
     */
    @Override
    public void clearAd() {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setListener(userListener);
        }
        super.clearAd();
        userListener = null;
    }

    /**
     * Each callback does the SDK's own work first and forwards to the app's listener last, so the
     * app sees an event only after it has been recorded.
     */
    public final InterstitialAdEventListener eventListener = new InterstitialAdEventListener() {

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial o, AdMetaInfo adMetaInfo) {
            handleAdLoadSucceeded((InMobiInterstitial) o, adMetaInfo);
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial o, InMobiAdRequestStatus inMobiAdRequestStatus) {
            handleAdLoadFailed((InMobiInterstitial) o, inMobiAdRequestStatus);
        }

        @Override
        public void onAdFetchSuccessful(InMobiInterstitial o, AdMetaInfo adMetaInfo) {
            handleAdFetchSuccessful((InMobiInterstitial) o, adMetaInfo);
        }

        public void handleAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            if (userListener != null) {
                userListener.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
            }
        }

        // Replaces any earlier adInstance with one built for this load. The network name is the
        // bid info's buyerName, falling back to InMobi's name when there is no bid info or no
        // buyerName. The metadata's creative id is set on the session before routing. If the
        // router returns null, the load is only forwarded to the app.
        public void handleAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            releaseAdInstance();
            String networkName = adMetaInfo.getBidInfo() != null
                    ? adMetaInfo.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName())
                    : AdSdk.INMOBI.getName();
            AdInfo2 mediatedInstance = createAdSession(adRef.get(), null, null);
            mediatedInstance.setCustomId(adMetaInfo.getCreativeID());
            adInstance = AdNetworkRouter.createRewardedAdapter(AdSdk.INMOBI, mediatedInstance.getPlacementId(), false, networkName,
                    new AdNetworkParams(adStateHolder, mediatedInstance, adRef.get(), eventBus, ahListener, null, null, null, inAppBidding));

            if (adInstance != null) {
                adInstance.onAdLoaded(adRef.get());
            }
            if (userListener != null) {
                userListener.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
            }
        }

        public void handleAdFetchSuccessful(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            if (userListener != null) {
                userListener.onAdFetchSuccessful(inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdClicked(InMobiInterstitial o, Map<Object, Object> map) {
            handleAdClicked((InMobiInterstitial) o, map);
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            adStateHolder.markStopped();
            if (adInstance != null) {
                adInstance.onAdObjectReady(adRef.get());
            }
            if (userListener != null) {
                userListener.onAdDisplayed(inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            if (adInstance != null) {
                adInstance.onAdClosed();
                adInstance.onStop();
            }
            if (userListener != null) {
                userListener.onAdDismissed(inMobiInterstitial);
            }
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (userListener != null) {
                userListener.onRewardsUnlocked(inMobiInterstitial, map);
            }
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            if (userListener != null) {
                userListener.onAdDisplayFailed(inMobiInterstitial);
            }
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
            if (userListener != null) {
                userListener.onAdWillDisplay(inMobiInterstitial);
            }
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            if (userListener != null) {
                userListener.onUserLeftApplication(inMobiInterstitial);
            }
        }

        public void handleAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (adInstance != null) {
                adInstance.onAdClicked();
            }
            if (userListener != null) {
                userListener.onAdClicked(inMobiInterstitial, map);
            }
        }
    };

    /**
     * The name and mediated-object arguments are not used; every session is an InMobi REWARDED
     * session for the given ad.
     */
    public AdInfo2 createAdSession(InMobiInterstitial adObject, String adUnitName, Object mediatedObject) {
        return new AdInfo2(AdSdk.INMOBI, adObject, AdFormat.REWARDED);
    }

}
