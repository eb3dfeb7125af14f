package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Picks the Chartboost interstitial adapter by the creative format found in the loaded ad.
 */
public class ChartboostFactory implements AdNetworkFactory {


    @Override
    public AdEventListener createAdapter(AdNetworkParams params) {
        AdNetworkConfig4 cfg = (AdNetworkConfig4) AdNetworkManager.getInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);

        ChartboostAdData adData = new ChartboostAdData(cfg);
        // The loaded ad is held weakly by the wrapper, which then replaces it in params and is kept
        // as their metadata extractor; the adapters receive the wrapper.
        adData.setReference(new WeakReference<Object>(params.getLoadedAd()));
        params.setLoadedAd(adData);
        params.setMetaDataExtractor(adData);
        // Decoded XML is checked first, then the fallback; anything else is treated as MRAID.
        if (adData.isXmlDecoded()) {
            Logger.debug("Chartboost Interstitial Vast Ad Network", true);
            return new ChartboostInterstitialAdapter(params);
        } else if (adData.usesFallback()) {
            Logger.debug("Chartboost Interstitial Json Ad Network", true);
            return new ChartboostInterstitialAdapter3(params);
        } else {
            Logger.debug("Chartboost Interstitial Mraid Ad Network", true);
            return new ChartboostInterstitialWrapper(params);
        }
    }

}
