/*
 * Passes an optional JSON object and the name "native" to AdNetworkConfigBase.
 */
package p.haeg.ads

import org.json.JSONObject

internal class NativeConfig(jsonObject: JSONObject?) : AdNetworkConfigBase(jsonObject, "native")
