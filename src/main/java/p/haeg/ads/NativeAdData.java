/*
 * Native ad config that passes loader JSON and the string native to its base.
 */
package p.haeg.ads;

import org.json.JSONObject;

public class NativeAdData extends AdConfigBase {
    public NativeAdData(JSONObject loaderData) {
        super(loaderData, "native");
    }
}
