package p.haeg.ads

/**
 * Every id defaults to UNCACHEABLE; toString lists all three fields.
 */
data class PrebidMediationRefIdParams(
    val webView: AdObjectType = AdObjectType.UNCACHEABLE,
    val androidDialog: AdObjectType = AdObjectType.UNCACHEABLE,
    val exoPlayer: AdObjectType = AdObjectType.UNCACHEABLE
) {
    override fun toString(): String {
        return "PrebidMediationRefIdParams(" +
                "webView=$webView, " +
                "androidDialog=$androidDialog, " +
                "exoPlayer=$exoPlayer" +
                ")"
    }
}
