/*
 * Exposes a configuration as a JSONObject for callers to read.
 */
package p.haeg.ads

import org.json.JSONObject

interface ConfigProvider {
    fun getJson(): JSONObject
}
