/*
 * Contract for starting video muting on an object and for stopping it.
 */
package p.haeg.ads

internal interface VideoMuter {
    fun muteVideo(any: Any?, callback: PlayerInfoListener)
    fun stopMuting()
}
