/*
 * Builds the event adapter for a Chartboost rewarded ad by wrapping the loaded ad in a
 * ChartboostAdData bound to the Chartboost rewarded config, making that wrapper the params' loaded
 * ad and metadata extractor, and picking one of three adapters from what the wrapper reports.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostRewardedFactory implements AdNetworkFactory {

    @Override
    public AdEventListener createAdapter(AdNetworkParams context) {
        ChartboostRewardedConfig config = (ChartboostRewardedConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.REWARDED);

        ChartboostAdData chartboostAdData = new ChartboostAdData(config);
        // Reads the original loaded ad before the next line replaces it; the weak reference lets
        // the wrapper see the ad without keeping it alive.
        chartboostAdData.setReference(new WeakReference<Object>(context.getLoadedAd()));

        context.setLoadedAd(chartboostAdData);
        context.setMetaDataExtractor(chartboostAdData);

        // Order decides the adapter: a decoded XML ad wins, then the fallback, and anything else
        // is treated as MRAID.
        if (chartboostAdData.isXmlDecoded()) {
            Logger.log("Chartboost Rewarded Vast Ad Network", true);
            return new ChartboostRewardedWrapper(context);
        }
        if (chartboostAdData.usesFallback()) {
            Logger.log("Chartboost Rewarded Json Ad Network", true);
            return new ChartboostJsonAdNetwork(context);
        }
        Logger.log("Chartboost Rewarded Mraid Ad Network", true);
        return new ChartboostMraidAdNetwork(context);
    }
}
