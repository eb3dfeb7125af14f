/*
 * Adapts a Google native custom-format ad for inspection. prepareAd builds the ad's info from the
 * mediation params and reports the bidding winner. It then fills the inherited responseParser and
 * adConfig fields, using a bidding result from the shared factory when there is one and otherwise
 * a default converter with a GamNativeAd. parseAd only reads adConfig, so prepareAd must run
 * first, and getAdObject always returns null.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import org.json.JSONObject;

public class AdMobCustomFormatNativeAd extends BaseNativeAdapter<NativeCustomFormatAd> {

    public final AdSdk adSdk;
    public final NativeReflectionIds adapterData;
    public final String extras;

    public AdMobCustomFormatNativeAd(MediationParams mediationParams, NativeReflectionIds adapterData) {
        super(mediationParams, new GamNativeEnricher());
        // Mediation SDK, reused as the SDK of the AdInfo2 and of the fallback GamNativeAd.
        this.adSdk = mediationParams.getMediationSdk();
        this.adapterData = adapterData;
        // Despite its name, this holds the ad unit id from the params; it becomes the last
        // argument of AdInfo2 in prepareAd.
        this.extras = mediationParams.getAdUnitId();
    }

    @Override
    public RequestContext parseAd(NativeCustomFormatAd nativeCustomFormatAd, JSONObject extras) {
        // Reads adConfig, so it has to be called after prepareAd.
        return new RequestContext(null, this.adConfig.getAdSdk());
    }

    @Override
    public Object getAdObject() {
        return null;
    }

    @Override
    public void prepareAd(NativeCustomFormatAd nativeCustomFormatAd) {
        AdInfo2 adInfo = new AdInfo2(adSdk, nativeCustomFormatAd, AdFormat.NATIVE, extras);

        // The winner report runs before the factory lookup, whichever branch follows.
        MediationResponseUtils.reportBiddingWinner(nativeCustomFormatAd, adInfo, "AdMobAdapter");
        AdFactory factory = AdFactory.instance;
        // use the bidding result when there is one
        AdJsonPair adJsonBidding = factory.createBiddingNativeAd(adInfo, nativeCustomFormatAd, inAppBidding, "AdMobAdapter", AdType.NATIVE_AD);
        if (adJsonBidding != null) {
            this.responseParser = adJsonBidding.getJsonBuilder();
            this.adConfig = adJsonBidding.getCallback();
        } else {
            // With no bidding result, the ad is parsed by the default converter and inspected
            // through a GamNativeAd that uses the reflection ids given at construction.
            this.responseParser = new NativeAdJsonConverter();
            this.adConfig = new GamNativeAd(adSdk, adInfo, this.adapterData);
        }
    }
}
