/*
 * Finds a PubMatic video player inside an ad result and makes sure it ends up muted. It reports
 * the sound state from before muting, plus the media duration, through PlayerInfoCallback. A
 * player that is already playing is muted at once. Otherwise its listener is wrapped so the mute
 * happens on onStart, after which the original listener is put back. The instance registers itself
 * on construction, and reset stops any pending extraction.
 */
package p.haeg.adnetwork

import com.pubmatic.sdk.video.player.POBVideoPlayer
import com.pubmatic.sdk.video.player.POBVideoPlayerView

internal class PubmaticVideoAdapter(playerParams: PlayerParams) : PlayerBase(playerParams), AdSessionHandler {

    init {
        register()
    }

    override fun handleAdResult(result: Any?, callback: PlayerInfoCallback) {
        // Returns silently when the ad SDK is disabled, the PubMatic player class cannot be
        // loaded, or there is no result.
        if (!isAdSdkEnabled() || !ClassAvailability.isClassAvailable("com.pubmatic.sdk.video.player.POBVideoPlayerView") || result == null) return
        // The callback may receive null when no player view is found, in which case nothing
        // happens.
        extract(POBVideoPlayerView::class.java, result) {
            it?.let { playerView ->
                JsonUtils2.runCatchingLogged {
                    if (playerView.getPlayerState() == POBVideoPlayer.VideoPlayerState.PLAYING) {
                        muteAndReport(playerView, callback)
                    } else {
                        attachListener(playerView, callback)
                    }
                }
            }
        }
    }

    private fun attachListener(playerView: POBVideoPlayerView, callback: PlayerInfoCallback) {
        // The existing listener is read by reflection as the first object of that type found on
        // the view; when none is found, every forwarded callback is a no-op.
        val originalListener = if (ClassAvailability.isClassAvailable("com.pubmatic.sdk.video.player.POBVideoPlayerView.POBVideoPlayerListener")) {
            ReflectionHelper.getObjectsOrEmpty(POBVideoPlayerView.POBVideoPlayerListener::class.java, playerView, 1).getOrNull(0)
        } else {
            null
        }
        // The wrapper forwards each callback unchanged, so the player's own handling sees the same
        // events.
        playerView.setListener(object : POBVideoPlayerView.POBVideoPlayerListener {
            override fun onBufferUpdate(p0: Int) {
                originalListener?.onBufferUpdate(p0)
            }

            override fun onClick() {
                originalListener?.onClick()
            }

            override fun onCompletion() {
                originalListener?.onCompletion()
            }

            override fun onFailure(p0: Int, p1: String) {
                originalListener?.onFailure(p0, p1)
            }

            override fun onMute(p0: Boolean) {
                originalListener?.onMute(p0)
            }

            override fun onPause() {
                originalListener?.onPause()
            }

            override fun onProgressUpdate(p0: Int) {
                originalListener?.onProgressUpdate(p0)
            }

            override fun onReadyToPlay(p0: POBVideoPlayerView) {
                originalListener?.onReadyToPlay(p0)
            }

            override fun onResume() {
                originalListener?.onResume()
            }

            override fun onStart() {
                originalListener?.onStart()

                // Muting runs after the original onStart, so the player's own start handling comes
                // first.
                muteAndReport(playerView, callback)

                // Give the player its own listener back once playback has started
                originalListener?.let {
                    // If no original listener was found, the wrapper stays installed, and a later
                    // onStart would mute and report again.
                    playerView.setListener(it)
                }
            }
        })
    }

    private fun muteAndReport(playerView: POBVideoPlayerView, callback: PlayerInfoCallback) {
        // The reported state is the one before muting: an audible player is muted and reported as
        // UnMuted, and an already muted one is reported as Muted.
        sendPlaybackEvent(callback, if (!playerView.isMute()) {
            playerView.mute()
            PlaybackState.UnMuted
        } else {
            PlaybackState.Muted
        }, playerView.getMediaDuration())
    }

    private fun sendPlaybackEvent(callback: PlayerInfoCallback, state: PlaybackState, duration: Long) {
        callback.onPlayerInfo(PlayerInfo(state, true, duration))
    }

    override fun reset() {
        stopExtraction()
    }

}
