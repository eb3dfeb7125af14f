/*
 * Adapts a stored prebid object to InAppBidding, returning it for every format and ad unit id
 * while never supplying a Nimbus object.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

class AdViewWrapper(private val prebidObject: Any?) : InAppBidding {
    override fun getPrebidObject(adFormat: AdFormat, mediationAdUnitId: String): Any? {
        return prebidObject
    }

    override fun getNimbusObject(adFormat: AdFormat, mediationAdUnitId: String): Nothing? {
        return null
    }
}
