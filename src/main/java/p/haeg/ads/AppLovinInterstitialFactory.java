/*
 * Chooses which AppLovin interstitial handler to build for a mediated ad. The shared APPLOVIN
 * interstitial config is wrapped in an AdPayload, together with the mediating SDK, the object
 * types and a placement value from the mediator extras. The payload then decides the handler: XML
 * content picks the VAST one, video picks the JSON one, and anything else falls to the MRAID one.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AppLovinInterstitialFactory implements AdNetworkFactory {
    @Override
    public AdEventListener createAdapter(AdNetworkParams parentNetworkParams) {
        // The config is always fetched under APPLOVIN, whichever SDK mediates; the cast holds
        // because createAdObject builds an AppLovinInterstitialConfig for that pair.
        AppLovinInterstitialConfig adObject = (AppLovinInterstitialConfig) AdNetworkManager.getInstance()
                .getAdObject(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
        // GAM and ADMOB pass the placement under "zone_id" and other mediators under
        // "placement_id". The value found under that key goes to the payload.
        String sdkPlacementId = getPlacementKey(parentNetworkParams.getMediatorExtraData().getAdSdk());
        AdPayload adPayload = new AdPayload(
                adObject,
                parentNetworkParams.getMediatorExtraData().getAdSdk(),
                AdFormat.INTERSTITIAL,
                AdObjectType.APPLOVIN_INTERSTITIAL_OBJECT,
                AdObjectType.APPLOVIN_INTERSTITIAL_JSON,
                AdObjectType.APPLOVIN_INTERSTITIAL_CID,
                parentNetworkParams.getMediatorExtraData().getExtraOrDefault(sdkPlacementId)
        );
        // The payload must reference the original loaded ad before the params hand it on to the
        // handler, which reads it as its metadata extractor.
        adPayload.setReference(new WeakReference<>(parentNetworkParams.getLoadedAd()));
        parentNetworkParams.setMetaDataExtractor(adPayload);

        // A payload with XML takes the VAST branch even if it is also video.
        if (adPayload.hasXml()) {
            Logger.logDebug("Applovin Interstitial Vast Ad Network", true);
            return new ApplovinInterstitialVastAdNetwork(parentNetworkParams);
        } else if (adPayload.isVideo()) {
            Logger.logDebug("Applovin Interstitial Json Ad Network", true);
            return new ApplovinInterstitialAdapter(parentNetworkParams);
        } else {
            Logger.logDebug("Applovin Interstitial Mraid Ad Network", true);
            return new ApplovinInterstitial(parentNetworkParams);
        }
    }

    public final String getPlacementKey(AdSdk sdk) {
        switch (sdk) {
            case GAM:
            case ADMOB:
                return "zone_id";
            default:
                return "placement_id";
        }
    }
}
