/*
 * Builds the adapter for a Fyber rewarded ad. It wraps the loaded ad in an InneractiveAdWrapper
 * that carries the Fyber reflection ids and the spot id. It then installs the wrapper as the
 * params' loaded ad and metadata extractor, and picks a VAST or MRAID adapter from the wrapper's
 * video flag.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FyberRewardedFactory implements AdNetworkFactory {

    /**
     * Fetched once when the factory is built; createAdapter fetches the same config again instead
     * of reading this field.
     */
    public final RewardedConfig rewardedAdapter = (RewardedConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.FYBER, AdFormat.REWARDED);

    @Override
    public AdEventListener createAdapter(AdNetworkParams params) {
        // The spot id is read from the extras under a key that depends on the mediating SDK.
        InneractiveAdWrapper inMobiRewardedWrapper = new InneractiveAdWrapper(
                (RewardedConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.FYBER, AdFormat.REWARDED),
                params.getMediatorExtraData().getAdSdk(), AdFormat.REWARDED,
                params.getMediatorExtraData().getExtraOrDefault(getSpotKey(params.getMediatorExtraData().getAdSdk())),
                new FyberReflectionIds(
                        AdObjectType.FYBER_REWARDED_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                        AdObjectType.FYBER_REWARDED_CID,
                        AdObjectType.FYBER_REWARDED_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                        AdObjectType.FYBER_REWARDED_FULL_SCREEN_UNIT_CONTROLLER,
                        AdObjectType.FYBER_REWARDED_INNER_ACTIVE_AD_SPOT,
                        AdObjectType.FYBER_REWARDED_VAST_TAG,
                        AdObjectType.FYBER_REWARDED_VAST_ESCAPED_TAG,
                        AdObjectType.FYBER_REWARDED_HTML_VIEW_TAG
                )
        );
        // Must run before the isVideo check below, which reads what the wrapper extracted from the
        // loaded ad.
        inMobiRewardedWrapper.setReference(new WeakReference(params.getLoadedAd()));

        // From here on, the params' loaded ad is the wrapper rather than the network's object, so
        // either adapter reads through it.
        params.setLoadedAd(inMobiRewardedWrapper);
        params.setMetaDataExtractor(inMobiRewardedWrapper);

        if (inMobiRewardedWrapper.isVideo()) {
            Logger.log("Fyber Rewarded Vast Ad Network", true);
            return new FyberRewardedAdapter(params);
        } else {
            Logger.log("Fyber Rewarded Mraid Ad Network", true);
            return new FyberRewardedMraidAd(params);
        }
    }

    public final String getSpotKey(AdSdk adSdk) {
        return switch (adSdk) {
            // MAX stores the spot under placement_id; every other SDK stores it under spotId.
            case MAX -> "placement_id";
            default -> "spotId";
        };
    }
}
