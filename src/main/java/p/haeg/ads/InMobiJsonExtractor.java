/*
 * Builds a verification JSON from the text and URL fields of a native ad, or returns a JSON object
 * already stored in a reference holder.
 */
package p.haeg.ads;

import com.inmobi.ads.InMobiNative;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiJsonExtractor implements RequestBuilder {
    @Override
    public JSONObject buildRequest(Object object) throws JSONException {
        JSONObject verificationObject = new JSONObject();
        // Anything that is not an InMobiNative gives an empty object rather than null.
        if (object instanceof InMobiNative) {
            InMobiNative ad = (InMobiNative) object;
            verificationObject.put("ctaText", ad.getAdCtaText());
            verificationObject.put("description", ad.getAdDescription());
            verificationObject.put("iconUrl", ad.getAdIconUrl());
            verificationObject.put("landingPage", ad.getAdLandingPageUrl());
            verificationObject.put("metaDataInfo", ad.getAdMetaInfo());
            verificationObject.put("title", ad.getAdTitle());

        }
        return verificationObject;
    }


    @Override
    public JSONObject buildRequestWithCallback(Object ad, AdReferenceHolder holder) {
        // The ad argument is not used. Only a JSONObject kept by the holder is returned, and null
        // otherwise.
        if (holder.getAdObject() instanceof JSONObject) {
            return (JSONObject) holder.getAdObject();
        }

        return null;
    }
}
