/*
 * Declares a single callback that receives a PlayerInfo when player information changes.
 */
package p.haeg.ads

interface PlayerInfoListener {
    fun onPlayerInfoChanged(playerInfo: PlayerInfo)
}
