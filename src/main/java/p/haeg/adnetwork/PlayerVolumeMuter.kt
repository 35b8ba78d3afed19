/*
 * Finds the ExoPlayer under com.mbridge inside an ad object, sets its volume to zero and reports
 * to the callback whether it was already muted, along with its duration. If that player class is
 * absent or no player is found, the request goes to an AdRequestWrapper built with uncacheable
 * reflection params. A player that is not playing gets a listener instead, so the report comes
 * once playback is ready.
 */
package p.haeg.adnetwork

import com.mbridge.msdk.playercommon.exoplayer2.Player
import com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer

internal class PlayerVolumeMuter(
    playerParams: PlayerParams
) : PlayerBase(playerParams), AdSessionHandler {

    override fun reset() = stopExtraction()

    init {
        // The player registers itself during construction.
        register()
    }

    private fun buildParams(): PlayerParams {
        // Copies the params and changes only reflectionId.
        return playerParams.copy(reflectionId = ReflectionId.UNCACHEABLE)
    }

    override fun handleAdResult(adObject: Any?, playerInfoCallback: PlayerInfoCallback) {

        // When the ad SDK is disabled, the method returns without calling the callback.
        if (!isAdSdkEnabled()) {
            return
        }

        if (!ClassAvailability.isClassAvailable("com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer")) {
            val wrapper = AdRequestWrapper(buildParams())
            wrapper.handleAdResult(adObject, playerInfoCallback)
            return
        }

        adObject ?: return

        extract(
            SimpleExoPlayer::class.java, adObject
        ) { player ->

            if (player == null) {

                AdRequestWrapper(buildParams())
                    .handleAdResult(adObject, playerInfoCallback)

                return@extract
            }

            // A player that is already playing is handled right away.
            if (player.isPlaying) {

                handlePlayer(player, playerInfoCallback)

            } else {

                if (ClassAvailability.isClassAvailable("com.mbridge.msdk.playercommon.exoplayer2.Player")) {

                    try {

                        player.addListener(object : Player.DefaultEventListener() {

                            override fun onPlayerStateChanged(
                                playWhenReady: Boolean,
                                playbackState: Int
                            ) {

                                // The listener stays attached, so each later change to STATE_READY
                                // calls handlePlayer and reports again.
                                if (playbackState == Player.STATE_READY) {

                                    handlePlayer(player, playerInfoCallback)
                                }
                            }
                        })

                    } catch (e: Exception) {

                        // If adding the listener fails, the error is logged and nothing is
                        // reported.
                        ErrorLogger.log(e)
                    }
                }
            }
        }
    }

    private fun handlePlayer(player: SimpleExoPlayer, callback: PlayerInfoCallback) {

        val state = resolvePlaybackState(player)

        dispatchState(
            callback,
            state,
            player.duration
        )
    }

    private fun resolvePlaybackState(player: SimpleExoPlayer): PlaybackState {

        // Example: volume 0f gives Muted; volume 0.5f is set to 0f and gives UnMuted, which
        // describes the state before muting.
        return if (player.volume == 0f) {

            PlaybackState.Muted

        } else {

            player.volume = 0f
            PlaybackState.UnMuted
        }
    }

    private fun dispatchState(
        callback: PlayerInfoCallback,
        state: PlaybackState,
        duration: Long
    ) {

        // The second PlayerInfo argument is always true here.
        callback.onPlayerInfo(
            PlayerInfo(
                state,
                true,
                duration
            )
        )
    }
}
