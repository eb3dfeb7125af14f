/*
 * Supplies the "banner" section name to AdNetworkConfig3 along with the given config, which may be
 * null.
 */
package p.haeg.ads

import org.json.JSONObject

class BannerParams(
    config: JSONObject?
) : AdNetworkConfig3(config, "banner")
