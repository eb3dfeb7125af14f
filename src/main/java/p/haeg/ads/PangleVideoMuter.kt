/*
 * Starts an asynchronous search for Pangle's ExpressVideoView inside a given object, and
 * stopMuting cancels that search. Nothing starts when the config check is off, when the Pangle
 * class is absent, or when the object is null.
 */
package p.haeg.ads

import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressVideoView

internal class PangleVideoMuter(playerParams: PlayerParams) : PlayerExtractor(playerParams),
    VideoMuter {
    override fun muteVideo(any: Any?, callback: PlayerInfoListener) {
        if (!ConfigEnabledChecker.isEnabled()) return

        Logger.info("Pangle custom vide player muter started...", true)
        // The class check runs before ExpressVideoView::class is referenced. Referencing a missing
        // class would otherwise fail with a class loading error.
        if (!CommonUtils.isClassAvailable("com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressVideoView")) {
            Logger.error("Pangle class[com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressVideoView] does not exists, can not mute banner player!", true)
            return
        }
        any?.let { extractAsync(ExpressVideoView::class.java, it) { } }
    }

    override fun stopMuting() {
        cancelExtraction()
    }
}
