/*
 * Holds a native ad's JSON data, tagged with the fixed label native.
 */
package p.haeg.ads;

import org.json.JSONObject;

public class NativeJsonAd extends AdContext2 {
    public NativeJsonAd(JSONObject data) {
        super(data, "native");
    }
}
