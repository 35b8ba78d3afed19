/*
 * Stops ExoPlayer playback whenever the event collector built here calls back into block. block
 * extracts an ExoPlayer from the object it is given, stops it and clears its media items. It then
 * adds a listener that repeats the stop each time the player reaches the ready state. release only
 * hands teardown to the collector.
 */
package p.haeg.adnetwork

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

internal class ExoPlayerAdapter(
    eventBus: EventBus,
    playerParams: PlayerParams
) : PlayerBase(playerParams) {

    /**
     * The collector gets a reference to block, so it decides when and with what object playback is
     * stopped.
     */
    private val eventHandler: PlayerBlockerEventsCollector = PlayerBlockerEventsCollector(
        eventBus,
        playerParams,
        ::block
    )

    fun block(playerData: Any?) {
        if (playerData != null && ClassAvailability.isAvailable("com.google.android.exoplayer2.ExoPlayer")) {
            // The lambda receives whatever extract yields for the ExoPlayer class, which may be
            // null, and a null player is ignored.
            extract(ExoPlayer::class.java, playerData) { player ->
                if (player != null) {
                    stopAndClearPlayer(player)
                    if (ClassAvailability.isAvailable("com.google.android.exoplayer2.Player")) {
                        try {
                            // The listener is added only after the first stop, so a later prepare
                            // that brings the player back to STATE_READY is stopped and cleared
                            // again.
                            player.addListener(object : Player.Listener {
                                override fun onPlaybackStateChanged(playbackState: Int) {
                                    super.onPlaybackStateChanged(playbackState)
                                    // Stop the player again once it becomes ready
                                    if (playbackState == Player.STATE_READY) {
                                        stopAndClearPlayer(player)
                                    }
                                }
                            })
                        } catch (e: Exception) {
                            ErrorLogger.logError(e)
                        }
                    }
                }
            }
        }
    }

    fun release() {
        eventHandler.release()
    }

    /**
     * The player is stopped before its items are cleared, so it ends idle with an empty playlist
     * to resume from.
     */
    private fun stopAndClearPlayer(player: ExoPlayer) {
        player.stop()
        player.clearMediaItems()
    }
}
