/*
 * Contract for building JSON request bodies, with or without an ad reference holder as callback.
 */
package p.haeg.ads;

import org.json.JSONException;
import org.json.JSONObject;

public interface RequestBuilder {
    JSONObject  buildRequest(Object args) throws JSONException;
    JSONObject  buildRequestWithCallback(Object args, AdReferenceHolder callback);
}
