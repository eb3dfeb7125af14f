package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Vungle interstitial handed in directly: the app plays its placement with this wrapper's callback, which follows the
 * ad as the rewarded one does, from its start, with Vungle's interstitial handler (it checks the ad in Vungle's
 * activity); the ad handed in is any object the app keeps for the placement.
 */
public class VungleInterstitialAd extends VungleRewardedAdapter {

    public VungleInterstitialAd(MediationParams mediationParams) {
        super(mediationParams);
    }

    @Override
    public AdEventListener createAdInstance(String placementId) {
        // The ad handed in fills two roles: it is the ad object inside AdInfo2 and the loaded ad.
        // The three nulls leave the remaining parameters empty.
        return new VungleInterstitial(new AdNetworkParams(adStateHolder,
                new AdInfo2(AdSdk.VUNGLE, adRef.get(), AdFormat.INTERSTITIAL, placementId),
                adRef.get(), eventBus, ahListener, null, null, null, inAppBidding));
    }
}
