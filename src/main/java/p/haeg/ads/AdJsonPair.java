/*
 * Fixed pairing of a request builder with the ad-format provider it serves; both are public final
 * fields that are also exposed through getters.
 */
package p.haeg.ads;

public class AdJsonPair {

    public final RequestBuilder jsonBuilder;
    public final AdFormatProvider callback;

    public AdJsonPair(RequestBuilder jsonBuilder, AdFormatProvider callback) {
        this.jsonBuilder = jsonBuilder;
        this.callback = callback;
    }

    public RequestBuilder getJsonBuilder() {
        return jsonBuilder;
    }

    public AdFormatProvider getCallback() {
        return callback;
    }
}
