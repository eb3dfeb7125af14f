package p.haeg.ads;

import org.json.JSONObject;

/**
 * Mintegral config bound to the "native" section.
 */
public class MintegralNativeConfig extends ConfigBase {

    public MintegralNativeConfig(JSONObject json) {
        // Only the base entries of the "native" section are read.
        super("native", json);
    }
}
