package p.haeg.ads

import org.json.JSONObject

/**
 * Reuses AdWrapper with the fixed key "native" and adds no behaviour of its own.
 */
class NativeAdWrapper(obj: JSONObject) : AdWrapper(obj, "native")
