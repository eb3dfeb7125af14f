/*
 * Prebid bid handler that binds Prebid targeting to an ad view for one fixed bidder UUID.
 */
package p.haeg.ads

import java.lang.ref.WeakReference

class PrebidGamUUIDMetaDataExtractor(
    adnetworkParams: AdNetworkParams,
    private val bidderUUID: String
) :
    PrebidBidHandler(adnetworkParams) {
    override fun setReference(adView: WeakReference<Any>) {
        // Binding exceptions are logged here and not rethrown.
        try {
            bindPrebidTargeting(adView, bidderUUID)
        } catch (e: Exception) {
            Logger.log("Problem while extracting meta data from PrebidGamUUIDMetaDataExtractor", true)
        }
    }
}
