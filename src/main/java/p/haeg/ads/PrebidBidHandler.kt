/*
 * Finds the bid in a Prebid response that belongs to an ad and records its creative id and markup.
 * bindPrebidTargeting fetches the response and passes it to processSeatBids, which walks each seat
 * bid's bid array through findBidByUuid. On a match, extractBid stores crid as creativeId and
 * hands adm to parseData. Nothing runs unless the Prebid rendering class is present and either the
 * format is unknown or no creative id is set.
 */
package p.haeg.ads

import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference

abstract class PrebidBidHandler(
    adnetworkParams: AdNetworkParams
) : PrebidAdapterBase(adnetworkParams) {

    /**
     * Extracts the creative data from the Prebid bid response that matches the given uuid,
     * when the creative type is still unknown or no creative ID is set yet.
     */
    fun bindPrebidTargeting(adView: WeakReference<Any>, uuid: String) {
        if (CommonUtils.isClassAvailable("org.prebid.mobile.rendering.networking.BaseNetworkTask") &&
            (dataFormat == AdCreativeType.UNKNOWN || creativeId.isBlank())
        ) {
            val response = getUrlResponse(adView)
            if (response != null) {
                // JSONObject throws JSONException if the response is not a valid JSON object.
                val jsonObject = JSONObject(response)
                processSeatBids(jsonObject, uuid)
            }
        }
    }

    /**
     * True only when hb_pb, hb_bidder and hb_cache_id are all non-blank; optString gives "" for
     * missing keys.
     */
    fun hasValidTargeting(targeting: JSONObject?): Boolean {
        return try {
            targeting?.let {
                val hbPb = it.optString("hb_pb")
                val hbBidder = it.optString("hb_bidder")
                val hbCacheId = it.optString("hb_cache_id")
                hbPb.isNotBlank() && hbBidder.isNotBlank() && hbCacheId.isNotBlank()
            } ?: false
        } catch (e: Exception) {
            Logger.logException(e)
            false
        }
    }

    fun processSeatBids(jsonObject: JSONObject, uuid: String) {
        val seatBidArray = jsonObject.optJSONArray("seatbid") ?: return

        for (i in 0 until seatBidArray.length()) {
            val seatBidObject = seatBidArray.optJSONObject(i)
            val bidArray = seatBidObject.optJSONArray("bid")

            // A seat bid without a bid array ends the scan, so later seat bids are not examined.
            if (bidArray == null) return

            val matchingBid = findBidByUuid(bidArray, uuid)
            // The first match stops the scan; extractBid has already stored its data.
            if (matchingBid != null) {
                return
            }
        }
    }

    fun findBidByUuid(bidArray: JSONArray, uuid: String): JSONObject? {
        for (j in 0 until bidArray.length()) {
            val bidObject = bidArray.optJSONObject(j) ?: continue
            val targeting = bidObject.optJSONObject("ext")?.optJSONObject("prebid")?.optJSONObject("targeting")

            // With a blank uuid, the first bid with complete targeting is taken.
            if (uuid.isBlank() && hasValidTargeting(targeting)) {
                return extractBid(bidObject)
            }

            val cacheId = targeting?.optString("hb_cache_id")
            val uuidKey = targeting?.optString("hb_uuid")

            // With uuid "abc", a bid matches when its hb_cache_id or hb_uuid is "abc"; a bid with
            // no targeting never matches.
            if (uuid == cacheId || uuid == uuidKey) {
                return extractBid(bidObject)
            }
        }
        return null
    }

    fun extractBid(bidItem: JSONObject): JSONObject {
        // A bid without crid sets the creative id to "".
        val creativeId = bidItem.optString("crid")
        this.creativeId = creativeId
        parseData(bidItem.optString("adm"))
        return bidItem
    }
}
