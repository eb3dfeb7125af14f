package p.haeg.ads

import org.json.JSONObject

/**
 * Reuses AdNetworkConfig3 with the fixed key "native" and adds no behaviour of its own.
 */
class NativeAdWrapper(obj: JSONObject) : AdNetworkConfig3(obj, "native")
