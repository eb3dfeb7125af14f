/*
 * A factory whose createNetwork returns null for every input and never reads its parameters or
 * stored fields.
 */
package p.haeg.ads

class BidderAdapter(
    val detailsTypeChooser: RequestBuilder?,
    val bidderUUID: String
) : AdNetworkFactory2 {

    override fun createNetwork(adNetworkParams: AdNetworkParams): AdEventListener? {
        return null
    }
}
