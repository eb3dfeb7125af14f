/*
 * On each setReference, passes the ad view to bindPrebidTargeting and logs any Exception it raises
 * instead of rethrowing it.
 */
package p.haeg.ads

import java.lang.ref.WeakReference

class MetaDataExtractor2(
    adNetworkParams: AdNetworkParams
) : PrebidBidHandler(adNetworkParams) {

    override fun setReference(adView: WeakReference<Any>) {
        try {
            bindPrebidTargeting(adView, "")
        } catch (e: Exception) {
            Logger.error("Problem while extracting meta data from " + "sg", true)
        }
    }
}
