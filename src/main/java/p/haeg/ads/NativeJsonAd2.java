/*
 * Config for the "native" section of the ad config JSON, read through ConfigBase.
 */
package p.haeg.ads;

import org.json.JSONObject;

public class NativeJsonAd2 extends ConfigBase {

    public NativeJsonAd2(JSONObject adConfig) {
        super("native", adConfig);
    }

}
