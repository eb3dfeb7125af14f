/*
 * Native-ad adapter for Mintegral campaigns. prepareAd asks AdNetworkRouter for a network-specific
 * parser and config pair. If that call returns null, it falls back to a JsonAdDataParser with a
 * MintegralNativeAdapter2 config. parseAd then builds a RequestContext from the campaign unit id
 * and the config's SDK.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import org.json.JSONObject;

public class MintegralNativeAdapter extends BaseNativeAdapter<CampaignEx> {


    public MintegralNativeAdapter(MediationParams params) {
        super(params, null);
        // A default parser exists from construction, so one is in place even before prepareAd
        // runs.
        responseParser = new JsonAdDataParser();
    }


    @Override
    public RequestContext parseAd(CampaignEx object, JSONObject additionalJson) {
        // adConfig has to be set by prepareAd before this runs.
        return new RequestContext(object.getCampaignUnitId(), adConfig.getAdSdk());
    }

    @Override
    public void prepareAd(CampaignEx object) {
        AdJsonPair pair = AdNetworkRouter.createNativeAdapter(AdSdk.MINTEGRAL, object.getCampaignUnitId(), false, "mintegral", new AdInfo2(AdSdk.MINTEGRAL, object, AdFormat.NATIVE, object.getCampaignUnitId()), object, inAppBidding);
        if (pair != null) {
            responseParser = pair.getJsonBuilder();
            adConfig = pair.getCallback();
        } else {
            responseParser = new JsonAdDataParser();
            // The fallback config is built from the same campaign and the same ad data that the
            // router call received.
            adConfig = new MintegralNativeAdapter2(object, new AdInfo2(AdSdk.MINTEGRAL, object, AdFormat.NATIVE, object.getCampaignUnitId()));
        }
    }

    @Override
    public Object getAdObject() {
        return null;
    }

}
