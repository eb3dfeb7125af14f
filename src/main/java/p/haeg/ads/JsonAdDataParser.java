/*
 * Request builder that builds nothing itself: the plain variant returns null, and the callback
 * variant returns the holder's ad object only when it is already a JSONObject.
 */
package p.haeg.ads;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonAdDataParser implements RequestBuilder {
    @Override
    public JSONObject buildRequest(Object parentObject) throws JSONException {
        return null;
    }

    @Override
    public JSONObject buildRequestWithCallback(Object parentObject, AdReferenceHolder adReference) {
        if (adReference.getAdObject() instanceof JSONObject) {
            return (JSONObject) adReference.getAdObject();
        } else return null;
    }
}
