/*
 * Holds the creative data of one Nimbus bid for an ad. The first setReference call that finds the
 * markup type still UNKNOWN runs loadMarkup and then applyMarkup. loadMarkup reads the bid from
 * the response that NimbusResponseResolver finds for the params, and records the creative id and
 * bid type. applyMarkup sorts the markup into VAST or MRAID and stores it in the matching field
 * for the getters.
 */
package p.haeg.ads

import com.adsbynimbus.openrtb.response.BidResponse
import com.adsbynimbus.request.NimbusResponse
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class NimbusBidder(val adNetworkParams: AdNetworkParams) : AdReferenceHolder<InAppBidding> {

    private var markupType: AdDataType = AdDataType.UNKNOWN

    private var mraidMarkup: String? = null

    private var vastXml: String? = null

    private var creativeId: String = ""

    private var bidType: AdCreativeType = AdCreativeType.UNKNOWN

    fun applyMarkup(markup: String?) {
        if (markup != null) {
            try {
                // Only a leading "<?xml" marks VAST. Any other non-null markup is treated as
                // MRAID.
                if (markup.startsWith("<?xml")) {
                    markupType = AdDataType.VAST
                    vastXml = markup
                } else {
                    markupType = AdDataType.MRAID
                    mraidMarkup = markup
                    // This overrides the VIDEO or NORMAL type that loadMarkup has just set. VAST
                    // markup keeps the type from the bid.
                    bidType = AdCreativeType.MRAID
                }
            } catch (e: Exception) {
                Logger.logError("Can not define type of Nimbus!!!! [$e]", true)
            }
        }
    }

    fun loadMarkup(): String? {
        NimbusResponseResolver.getNimbusResponseFromParams(adNetworkParams)?.let {
            val bid = it.bid
            bid?.let {
                it.crid?.let { crid ->
                    // keep the crid from its "<crid>" tag onwards when the tag is present
                    val indexOf = crid.indexOf("<crid>")
                    creativeId = if (indexOf >= 0) {
                        // Example: the crid "abc<crid>123" gives "<crid>123".
                        crid.substring(indexOf, crid.length)
                    } else {
                        crid
                    }
                }
                // Only "video" maps to VIDEO. Any other value, including null, gives NORMAL.
                bidType = when (it.type) {
                    "video" -> AdCreativeType.VIDEO
                    else -> AdCreativeType.NORMAL
                }
                return it.markup
            }

        }
        // With no response or no bid, null is returned, applyMarkup does nothing and the type
        // stays UNKNOWN. A later setReference then tries again.
        return null
    }

    fun getBidType(): AdCreativeType {
        return bidType
    }

    fun getMraidMarkup(): String? {
        return mraidMarkup
    }

    fun getCreativeId(): String {
        return creativeId
    }

    fun getVastXml(): String? {
        return vastXml
    }

    fun isVast(): Boolean {
        return markupType == AdDataType.VAST
    }

    override fun setReference(inAppBiddingWeakRef: WeakReference<InAppBidding>) {
        // Once the markup has a type, later calls skip the lookup entirely.
        if (markupType == AdDataType.UNKNOWN) applyMarkup(loadMarkup())
    }

    override fun getAdObject(): Nothing? = null
}
