/*
 * Holds the AdObjectType references for a web view, an Android dialog and an ExoPlayer; each
 * defaults to UNCACHEABLE when not given.
 */
package p.haeg.ads

data class PrebidMediationRefIdParams(
    val webViewRef: AdObjectType = AdObjectType.UNCACHEABLE,
    val androidDialogRef: AdObjectType = AdObjectType.UNCACHEABLE,
    val exoPlayerRef: AdObjectType = AdObjectType.UNCACHEABLE
) {
    override fun toString(): String {
        return "PrebidMediationRefIdParams(" +
                "webViewRef=$webViewRef, " +
                "androidDialogRef=$androidDialogRef, " +
                "exoPlayerRef=$exoPlayerRef" +
                ")"
    }
}
