/*
 * Builds the rewarded-ad event handler for AppLovin creatives. It fetches the AppLovin rewarded
 * config from the shared AdNetworkManager and wraps it, together with the mediator SDK, the
 * object-type keys and the placement, into an AdPayload. That payload is stored on the params as
 * their metadata extractor, and the payload then decides whether a VAST, JSON or MRAID handler is
 * created.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AppLovinRewardedFactory implements AdNetworkFactory {

    @Override
    public AdEventListener createAdapter(AdNetworkParams params) {

        AdNetworkManager manager = AdNetworkManager.getInstance();
        RewardedAdConfig adapterToLoad = (RewardedAdConfig) manager.getAdObject(AdSdk.APPLOVIN, AdFormat.REWARDED);

        // The key is chosen from the mediator SDK and then used to look up the placement in the
        // same extras map.
        String adPlacementIdKey = getPlacementKey(params.getMediatorExtraData().getAdSdk());

        AdPayload adPayload = new AdPayload(
                adapterToLoad, params.getMediatorExtraData().getAdSdk(), AdFormat.REWARDED,
                AdObjectType.APPLOVIN_REWARDED_OBJECT, AdObjectType.APPLOVIN_REWARDED_JSON,
                AdObjectType.APPLOVIN_REWARDED_CID,
                params.getMediatorExtraData().getExtraOrDefault(adPlacementIdKey)
        );
        // The caller's original loaded ad is kept only weakly by the payload, which later code
        // reads from params as the metadata extractor.
        adPayload.setReference(new WeakReference<>(params.getLoadedAd()));
        params.setMetaDataExtractor(adPayload);

        // Order matters: XML wins over video, so a payload with both goes to the VAST handler, and
        // one with neither is treated as MRAID.
        if (adPayload.hasXml()) {
            Logger.debug("Applovin Rewarded Vast Ad Network", true);
            return new VastRewardedNetwork(params);
        } else if (adPayload.isVideo()) {
            Logger.debug("Applovin Rewarded Json Ad Network", true);
            return new JsonRewardedNetwork(params);
        } else {
            Logger.debug("Applovin Rewarded Mraid Ad Network", true);
            return new MraidRewardedNetwork(params);
        }
    }

    // AdMob and GAM pass the AppLovin placement under a different key than other mediators
    public final String getPlacementKey(AdSdk mediationNetwork) {
        switch (mediationNetwork) {
            case GAM:
            case ADMOB: {
                return "zone_id";
            }
            default:
                return "placement_id";
        }
    }
}
