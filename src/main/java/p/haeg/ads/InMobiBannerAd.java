/*
 * Routes an InMobi banner's events through an internal listener first, then on to the listener the
 * publisher had set. That original listener is found by reflection on the banner and kept in
 * listenerProxy. The internal listener replaces it on the banner, and clearAd puts it back. On a
 * successful fetch, a network adapter is built for the banner, named after the bid's buyer when
 * that name is present, and is told the ad loaded.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

public class InMobiBannerAd extends BaseAdAdapter<InMobiBanner> {

    /**
     * Holds the publisher's own listener, found by captureOriginalListener. Each internal callback
     * forwards to it only when it is non-null, and clearAd hands it back to the banner.
     */
    public BannerAdEventListener listenerProxy = null;

    public InMobiBannerAd(MediationParams mediationParams) {
        super(mediationParams);
        initAdapter();
    }

    @Override
    public void captureOriginalListener() {
        // Searches the banner held by adRef, up to depth 3, for a BannerAdEventListener.
        listenerProxy = ReflectionUtils.findObject(AdObjectType.INMOBI_BANNER_LISTENER, BannerAdEventListener.class, adRef.get(), 3);
    }

    @Override
    public void attachListener() {
        // Both checks cover an unset reference and a banner that has already been collected.
        if (adRef != null && adRef.get() != null) {
            adRef.get().setListener(internalListener);
        }
    }

    @Override
    public Object getAdListener() {
        // Returns null because no listener is handed out here, and the publisher is reached only
        // through internalListener's forwarding.
        return null;
    }

    @Override
    public void clearAd() {
        if (adRef != null && adRef.get() != null) {
            // Gives the banner back its original listener before the base clean-up runs. The proxy
            // field is nulled only after both steps.
            adRef.get().setListener(listenerProxy);
        }
        super.clearAd();
        listenerProxy = null;
    }

    public AdInfo2 createAdMetadata(InMobiBanner ad, String creativeId, Object metadataSource) {
        // Only the creative id is copied, and metadataSource is never read.
        AdInfo2 metadata = new AdInfo2(AdSdk.INMOBI, ad, AdFormat.BANNER);
        metadata.setCustomId(creativeId);
        return metadata;
    }

    /**
     * Each callback first runs the listener superclass's handling, then forwards the same
     * arguments to listenerProxy. The internal processing therefore always happens before the
     * publisher's code sees the event.
     */
    public final BannerAdEventListener internalListener = new BannerAdEventListener() {

        @Override
        public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
            handleLoadSucceeded(inMobiBanner);
        }

        @Override
        public void onAdLoadSucceeded(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
            handleLoadSucceeded(inMobiBanner, adMetaInfo);
        }

        void handleLoadSucceeded(InMobiBanner inMobiBanner) {
            super.onAdLoadSucceeded(inMobiBanner);
            if (listenerProxy != null) {
                listenerProxy.onAdLoadSucceeded(inMobiBanner);
            }
        }

        void handleLoadSucceeded(InMobiBanner ad, AdMetaInfo adMetadata) {
            super.onAdLoadSucceeded(ad, adMetadata);
            if (listenerProxy != null) {
                listenerProxy.onAdLoadSucceeded(ad, adMetadata);
            }
        }

        @Override
        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            handleLoadFailed(inMobiBanner, inMobiAdRequestStatus);
        }

        void handleLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
            if (listenerProxy != null) {
                listenerProxy.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
            }
        }

        @Override
        public void onAdFetchSuccessful(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
            handleFetchSuccess(inMobiBanner, adMetaInfo);
        }

        void handleFetchSuccess(InMobiBanner ad, AdMetaInfo adMetadata) {
            super.onAdFetchSuccessful(ad, adMetadata);

            // Runs before adInstance is reassigned below.
            releaseAdInstance();

            String buyerName = null;
            // Takes the buyer name from the bid info's buyerName key and falls back to the SDK's
            // own name. For example, bid info without buyerName, or no bid info at all, yields
            // INMOBI's name.
            if (adMetadata.getBidInfo() != null) {
                buyerName = adMetadata.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName());
            } else {
                buyerName = AdSdk.INMOBI.getName();
            }
            // The adapter is built from the banner still held by adRef, with the fetched creative
            // id copied into fresh metadata.
            adInstance = AdNetworkRouter.createBannerAdapter(
                    AdSdk.INMOBI,
                    null,
                    false,
                    buyerName,
                    new AdNetworkParams(
                            adStateHolder,
                            createAdMetadata(adRef.get(), adMetadata.getCreativeID(), adMetadata),
                            adRef.get(),
                            eventBus,
                            ahListener,
                            null,
                            null,
                            null,
                            inAppBidding
                    )
            );
            // When the router returns null, onAdLoaded is skipped, but the publisher is still
            // notified below.
            if (adInstance != null) {
                adInstance.onAdLoaded(adRef.get());
            }
            if (listenerProxy != null) {
                listenerProxy.onAdFetchSuccessful(ad, adMetadata);
            }
        }

        @Override
        public void onAdFetchFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdFetchFailed(inMobiBanner, inMobiAdRequestStatus);
            if (listenerProxy != null) {
                listenerProxy.onAdFetchFailed(inMobiBanner, inMobiAdRequestStatus);
            }
        }

        @Override
        public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            handleClick(inMobiBanner, map);
        }

        void handleClick(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            super.onAdClicked(inMobiBanner, map);
            if (listenerProxy != null) {
                listenerProxy.onAdClicked(inMobiBanner, map);
            }
        }

        @Override
        public void onAdDisplayed(InMobiBanner inMobiBanner) {
            super.onAdDisplayed(inMobiBanner);
            if (listenerProxy != null) {
                listenerProxy.onAdDisplayed(inMobiBanner);
            }
        }

        @Override
        public void onAdDismissed(InMobiBanner inMobiBanner) {
            super.onAdDismissed(inMobiBanner);
            // Stops the current adapter when the banner is dismissed, before the publisher hears
            // of it.
            if (adInstance != null) {
                adInstance.onStop();
            }
            if (listenerProxy != null) {
                listenerProxy.onAdDismissed(inMobiBanner);
            }
        }

        @Override
        public void onRewardsUnlocked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            super.onRewardsUnlocked(inMobiBanner, map);
            if (listenerProxy != null) {
                listenerProxy.onRewardsUnlocked(inMobiBanner, map);
            }
        }

        @Override
        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
            super.onUserLeftApplication(inMobiBanner);
            if (listenerProxy != null) {
                listenerProxy.onUserLeftApplication(inMobiBanner);
            }
        }

        @Override
        public void onRequestPayloadCreated(byte[] bytes) {
            super.onRequestPayloadCreated(bytes);
            if (listenerProxy != null) {
                listenerProxy.onRequestPayloadCreated(bytes);
            }
        }

        @Override
        public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            if (listenerProxy != null) {
                listenerProxy.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            }
        }
    };

}
