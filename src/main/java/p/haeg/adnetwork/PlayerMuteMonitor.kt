/*
 * Finds an ExoPlayer inside an ad's manager object, mutes it, and reports through the callback
 * whether it was already muted before this class touched it, along with its duration. If the
 * player is already playing, the report goes out at once; otherwise a listener reports each time
 * the player reaches the ready state. Nothing happens when the ad SDK is disabled, the manager is
 * null, or ExoPlayer is not on the classpath.
 */
package p.haeg.adnetwork

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

internal class PlayerMuteMonitor(playerParams: PlayerParams) : PlayerBase(playerParams),
    AdSessionHandler {

    init {
        register()
    }

    override fun register() {
        super.register()
    }

    override fun handleAdResult(adManager: Any?, callback: PlayerInfoCallback) {
        if (!isAdSdkEnabled()) return
        if (adManager == null) return
        // Checked by name before ExoPlayer::class.java is touched, so a host app without ExoPlayer
        // returns here rather than failing to load the class.
        if (!ClassAvailability.isClassAvailable("com.google.android.exoplayer2.ExoPlayer")) return

        extract(ExoPlayer::class.java, adManager) { exoPlayer ->
            if (exoPlayer == null) return@extract
            // Mute right away, even if the player is not yet playing, so no audio leaks while
            // waiting for it to become ready. The state found before this first mute is the one
            // reported.
            val initialState = muteAndGetState(exoPlayer)
            if (exoPlayer.isPlaying) {
                reportPlaybackState(exoPlayer, callback, initialState)
            } else {
                // Without the Player class no listener is added, so no report is sent for a player
                // that is not yet playing.
                if (ClassAvailability.isClassAvailable("com.google.android.exoplayer2.Player")) {
                    try {
                        // Report once the player becomes ready
                        val listener = object : Player.Listener {
                            override fun onPlaybackStateChanged(playbackState: Int) {
                                super.onPlaybackStateChanged(playbackState)
                                if (playbackState == Player.STATE_READY) {
                                    // Reuses initialState, so the report reflects the volume
                                    // before the first mute, not the 0 set since.
                                    reportPlaybackState(exoPlayer, callback, initialState)
                                }
                            }
                        }
                        exoPlayer.addListener(listener)
                    } catch (e: Exception) {
                        ErrorLogger.logError(e)
                    }
                }
            }
        }
    }

    private fun reportPlaybackState(
        exoPlayer: ExoPlayer,
        callback: PlayerInfoCallback,
        playbackState: PlaybackState,
    ) {
        // Mutes again before reporting; the state this call returns is discarded in favour of the
        // one passed in.
        muteAndGetState(exoPlayer)
        notifyPlaybackState(callback, playbackState, exoPlayer.duration)
    }

    /**
     * Example: volume 0.5 gives UnMuted and sets it to 0; a second call then sees 0 and gives
     * Muted, which is why callers keep the first result.
     */
    private fun muteAndGetState(
        exoPlayer: ExoPlayer,
    ): PlaybackState {
        return if (exoPlayer.volume == 0f) {
            PlaybackState.Muted
        } else {
            exoPlayer.volume = 0F
            PlaybackState.UnMuted
        }
    }

    private fun notifyPlaybackState(callback: PlayerInfoCallback, state: PlaybackState, duration: Long) {
        // wasAbleToMute is always true here, because every path to this call has already set the
        // volume to 0.
        callback.onPlayerInfo(PlayerInfo(state, wasAbleToMute = true, duration=duration))
    }


    /**
     * Only stops extraction; listeners already added to a player stay attached.
     */
    override fun reset() {
        stopExtraction()
    }

    companion object
}
