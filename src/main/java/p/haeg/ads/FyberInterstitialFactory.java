/*
 * Builds the event adapter for a Fyber interstitial by wrapping the loaded ad in an
 * InneractiveAdWrapper configured with the Fyber interstitial config, the mediator's SDK, a
 * placement id from the mediator's extras and the set of interstitial reflection ids. The wrapper
 * replaces the loaded ad and metadata extractor in the shared params, and whether it reports video
 * decides between the VAST adapter and the MRAID wrapper.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FyberInterstitialFactory implements AdNetworkFactory {

    @Override
    public AdEventListener createAdapter(AdNetworkParams context) {
        BaseRemoteConfig config = (BaseRemoteConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.FYBER, AdFormat.INTERSTITIAL);

        // The placement value is looked up under a key that depends on which mediator delivered
        // the ad, via getPlacementKey.
        InneractiveAdWrapper wrapper = new InneractiveAdWrapper(config,
                context.getMediatorExtraData().getAdSdk(),
                AdFormat.INTERSTITIAL,
                context.getMediatorExtraData().getExtraOrDefault(
                        getPlacementKey(context.getMediatorExtraData().getAdSdk())),
                new FyberReflectionIds(
                        AdObjectType.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                        AdObjectType.FYBER_INTERSTITIAL_CID,
                        AdObjectType.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                        AdObjectType.FYBER_INTERSTITIAL_FULL_SCREEN_UNIT_CONTROLLER,
                        AdObjectType.FYBER_INTERSTITIAL_INNER_ACTIVE_AD_SPOT,
                        AdObjectType.FYBER_INTERSTITIAL_VAST_TAG,
                        AdObjectType.FYBER_INTERSTITIAL_VAST_ESCAPED_TAG,
                        AdObjectType.FYBER_INTERSTITIAL_HTML_VIEW_TAG
                )
        );

        // Captures the original ad weakly before the next line swaps the params' loaded ad for the
        // wrapper.
        wrapper.setReference(new WeakReference<Object>(context.getLoadedAd()));

        context.setLoadedAd(wrapper);
        context.setMetaDataExtractor(wrapper);

        // Video ads go to the VAST adapter; everything else is treated as MRAID.
        if (wrapper.isVideo()) {
            Logger.log("Fyber Interstitial Vast Ad Network", true);
            return new FyberVastAdNetwork(context);
        } else {
            Logger.log("Fyber Interstitial Mraid Ad Network", true);
            return new FyberInterstitialWrapper(context);
        }
    }

    /**
     * MAX stores the placement under "placement_id"; every other SDK falls to "spotId".
     */
    public final String getPlacementKey(AdSdk mc) {
        switch (mc) {
            case MAX:
                return "placement_id";
            default:
                return "spotId";
        }
    }
}
