/*
 * Finds an ExoPlayer inside an ad result, mutes it and reports its playback details.
 * handleAdResult starts a dynamic poller that extracts the player by reflection. When the poller
 * yields a player, awaitPlayback reports at once if it is playing, or else waits for a ready state
 * through a listener. Each report mutes the player if needed, then sends the starting mute state
 * and the duration to the callback.
 */
package p.haeg.adnetwork

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import B5.N_2

internal open class ExoPlayerAdapter2(
    private val formatConfig: AdFormatConfig?,
    playerParams: PlayerParams,
    private val additionalReflectionId: ReflectionId? = null
) : PlayerBase(playerParams), AdSessionHandler {

    init {
        register()
    }

    override fun handleAdResult(result: Any?, callback: PlayerInfoCallback) {

        // Does nothing unless the SDK is enabled, the ExoPlayer class is on the classpath and the
        // result is non-null.
        if (isAdSdkEnabled() && ClassAvailability.isAvailable("com.google.android.exoplayer2.ExoPlayer") && result != null) {
            loadPlayer(result) { player ->
                awaitPlayback(player, callback)
            }
        }
    }

    private fun awaitPlayback(player: ExoPlayer?, callback: PlayerInfoCallback) {
        if (player == null) return
        // A playing player is reported at once; otherwise a listener reports whenever the playback
        // state changes to STATE_READY.
        if (player.isPlaying) {
            reportPlayerState(player, callback)
        } else {
            if (ClassAvailability.isAvailable("com.google.android.exoplayer2.Player")) {
                try {
                    player.addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(state: Int) {
                            if (state == Player.STATE_READY) {
                                reportPlayerState(player, callback)
                            }
                        }
                    })
                } catch (t: Exception) {
                    ErrorLogger.log(t)
                }
            }
        }
    }

    private fun reportPlayerState(player: ExoPlayer, callback: PlayerInfoCallback) {
        sendState(callback, muteAndGetState(player), player.duration)
    }

    /**
     * Returns the state before muting: a volume of 0 gives Muted and nothing changes, while any
     * other volume, such as 0.5, is set to 0 and gives UnMuted.
     */
    private fun muteAndGetState(player: ExoPlayer): PlaybackState {
        if (player.volume == 0F) {
            return PlaybackState.Muted
        } else {
            player.volume = 0f
            return PlaybackState.UnMuted
        }
    }

    private fun sendState(callback: PlayerInfoCallback, playbackState: PlaybackState, duration: Long) {
        callback.onPlayerInfo(
            PlayerInfo(
                initialPlaybackState = playbackState,
                wasAbleToMute = true,
                duration = duration
            )
        )
    }

    private fun loadPlayer(target: Any?, callback: (ExoPlayer?) -> Unit) {
        // Without a format config no poller is started and the callback never runs.
        val adConfig = formatConfig ?: return
        adConfig.exoplayerDynamicPoller.let { details ->
            DynamicPoller.create(
                PollerConfig(
                    initialDelayMS = details.initialDelayMS,
                    maxDurationMS = details.timeoutMS,
                    delayMultiplier = details.delayMultiplier,
                    coroutineScope = playerParams.coroutineScope,
                    pollerDispatcher = N_2.a(),
                    callbackDispatcher = N_2.c(),
                    sharedPrefKeyForStats = playerParams.sharedPrefKeyForStats,
                    description = playerParams.sharedPrefKeyForStats
                ),
                {
                    // Each poll extracts the ExoPlayer from the target, using the extra reflection
                    // id when one is given and the params' id otherwise.
                    ReflectionHelper.extract(
                        additionalReflectionId ?: playerParams.reflectionId,
                        ExoPlayer::class.java,
                        target,
                        adConfig.exoplayer.md
                    )
                },
                {
                    // The extracted player, which may be null, goes to the caller; awaitPlayback
                    // ignores null.
                    callback(it)
                }
            )
        }
    }

    override fun reset() {
        stopExtraction()
    }
}
