package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONObject;

/**
 * GAM native ad adapter. It picks the network-specific adapter from the mediation adapter class
 * named in the response, or falls back to a plain GAM adapter.
 */
public class GamNativeAdWrapper extends BaseNativeAdapter<NativeAd> {
    public final AdSdk adSdk;
    public final NativeReflectionIds adapterFactory;
    public final String mediationData;

    public GamNativeAdWrapper(MediationParams mediationParams, NativeReflectionIds adapterFactory) {
        super(mediationParams, new GamNativeEnricher());
        this.adSdk = mediationParams.getMediationSdk();
        this.adapterFactory = adapterFactory;
        mediationData = mediationParams.getAdUnitId();
    }

    @Override
    public RequestContext parseAd(NativeAd ad, JSONObject additionalParams) {
        // This reads adConfig, so prepareAd has to run first to set it.
        return new RequestContext(null, adConfig.getAdSdk());
    }

    @Override
    public void prepareAd(NativeAd ad) {
        // A null ad, or an ad with no response info, falls back to the GAM name. A null ad passes
        // null response info to the credentials report two lines below.
        String adapterClassName = ad != null && ad.getResponseInfo() != null ? ad.getResponseInfo().getMediationAdapterClassName() : AdSdk.GAM.getName();
        AdInfo2 adInfo = new AdInfo2(adSdk, ad, AdFormat.NATIVE, mediationData);
        MediationResponseUtils.reportMediationCredentials(ad != null ? ad.getResponseInfo() : null, adInfo);
        MediationResponseUtils.reportBiddingWinner(ad, adInfo, adapterClassName);
        AdJsonPair adapter = AdNetworkRouter.createNativeAdapter(adSdk, mediationData, adInfo.isBiddingAd(), adapterClassName, adInfo, ad, inAppBidding);
        if (adapter != null) {
            responseParser = adapter.getJsonBuilder();
            adConfig = adapter.getCallback();
        } else {
            // When no adapter matches the class name, GAM's own converter and adapter are used,
            // built without the mediation data.
            responseParser = new NativeAdJsonConverter();

            adConfig = new GamNativeAd(AdSdk.GAM, new AdInfo2(AdSdk.GAM, ad, AdFormat.NATIVE), adapterFactory);
        }

    }

    @Override
    public Object getAdObject() {
        return null;
    }

}
