/*
 * Receives playback details, which may be null, from trackers such as UnityPlayerStateTracker.
 */
package p.haeg.adnetwork

interface PlayerInfoCallback {
    fun onPlayerInfo(playerInfo: PlayerInfo?)
}
