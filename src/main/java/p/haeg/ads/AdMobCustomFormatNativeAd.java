package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import org.json.JSONObject;

/**
 * Custom-format native ad from AdMob or GAM; adAdapter and jsonBuilder are set only once loadAd
 * has run.
 */
public class AdMobCustomFormatNativeAd extends NativeAdMediationBase<NativeCustomFormatAd> {

    public final AdSdk adSdk;
    public final NativeReflectionIds adapterData;

    public AdMobCustomFormatNativeAd(MediationParams mediationParams, NativeReflectionIds adapterData) {
        super(mediationParams, new GamNativeEnricher());
        this.adSdk = mediationParams.getAdSdk();
        this.adapterData = adapterData;
        this.extras = mediationParams.getExtras();
    }

    @Override
    public RequestContext createResponse(NativeCustomFormatAd nativeCustomFormatAd, JSONObject extras) {
        // Reads adAdapter, so it has to be called after loadAd.
        return new RequestContext(null, this.adAdapter.getAdSdk());
    }

    @Override
    public Object getAdObject() {
        return null;
    }

    @Override
    public void loadAd(NativeCustomFormatAd nativeCustomFormatAd) {
        AdInfo2 adInfo = new AdInfo2(adSdk, nativeCustomFormatAd, AdFormat.NATIVE, extras);

        // The bidding winner is reported before the adapter is chosen.
        MediationResponseUtils.reportBiddingWinner(nativeCustomFormatAd, adInfo, "AdMobAdapter");
        AdFactory factory = AdFactory.instance;
        // use the bidding result when there is one
        AdJsonPair adJsonBidding = factory.createBiddingNativeAd(adInfo, nativeCustomFormatAd, inAppBidding, "AdMobAdapter", AdType.NATIVE_AD);
        if (adJsonBidding != null) {
            this.jsonBuilder = adJsonBidding.getJsonBuilder();
            this.adAdapter = adJsonBidding.getCallback();
        } else {
            this.jsonBuilder = new NativeAdJsonConverter();
            this.adAdapter = new GamNativeAd(adSdk, adInfo, this.adapterData);
        }
    }
}
