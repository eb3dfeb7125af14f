package p.haeg.ads

import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class BaseMetaDataExtractor(adNetworkParams: AdNetworkParams) :
    PrebidAdapterBase(adNetworkParams) {


    /**
     * Handles the bid response by extracting the URL response and processing it.
     *
     * @param adView The ad view whose network response is read.
     * @param uuid The unique identifier for the bid.
     */
    @Throws(JSONException::class)
    fun handleBidResponse(adView: WeakReference<Any>, uuid: String) {
        // Check for the presence of specific classes and conditions
        if (!CommonUtils.isClassAvailable("org.prebid.mobile.rendering.networking.BaseNetworkTask") ||
            (adDataType != AdDataType.UNKNOWN && creativeId.isNotBlank())
        ) {
            return
        }

        val urlResponse = getUrlResponse(adView)
            ?: return
        // Malformed response text makes this constructor throw JSONException, which is why the
        // method declares it.
        val jsonObject = JSONObject(urlResponse)
        processSeatBids(jsonObject, uuid)
    }

    /**
     * Processes the seat bids in the JSON object.
     *
     * @param jsonObject The JSON object containing the URL response.
     * @param uuid The unique identifier used to match bids.
     */
    fun processSeatBids(jsonObject: JSONObject, uuid: String) {
        val seatBidArray = jsonObject.optJSONArray("seatbid") ?: return
        val seatBidArrayLength = seatBidArray.length()
        for (i in 0 until seatBidArrayLength) {
            val seatBidItem = seatBidArray.optJSONObject(i)
            val bidArray = seatBidItem.optJSONArray("bid") ?: return
            // findBidByImpId stores creativeId and parses adm itself, so the first match ends the
            // scan.
            if (findBidByImpId(bidArray, uuid) != null) {
                return
            }
        }
    }

    /**
     * Finds the bid with the specified ID impId within the seat bid array.
     *
     * @param bidArray The array of bids.
     * @param uuid The unique identifier used to match bids.
     * @return The bid if found; otherwise, null.
     */
    fun findBidByImpId(bidArray: JSONArray, uuid: String): JSONObject? {
        val bidArrayLength = bidArray.length()
        for (i in 0 until bidArrayLength) {
            val bid = bidArray.optJSONObject(i)
            // Only entries that are JSON objects with an impid equal to uuid match.
            if (bid?.let { uuid == it.optString("impid") } == true) {
                val creativeId = bid.optString("crid")
                this.creativeId = creativeId
                // adm is the OpenRTB ad markup, and only the first matching bid is parsed.
                parseData(bid.optString("adm"))
                return bid
            }
        }
        return null
    }
}
