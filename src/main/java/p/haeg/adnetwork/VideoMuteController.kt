/*
 * Finds the video controller behind an ad's MediaView, makes sure the video is muted, and reports
 * the state it found to a callback. The controller registers itself on construction.
 * handleAdResult starts extracting the MediaView, and reset stops that extraction.
 */
package p.haeg.adnetwork

import sg.bigo.ads.api.MediaView
import sg.bigo.ads.api.VideoController

class VideoMuteController(playerParams: PlayerParams) : PlayerBase(playerParams), AdSessionHandler {

    init {
        register()
    }

    override fun handleAdResult(adResult: Any?, callback: PlayerInfoCallback) {
        // Returns early when the ad SDK is disabled, the MediaView class is missing, or there is
        // no result.
        if (!isMediaViewSupported(adResult) || adResult == null) return

        extract(MediaView::class.java, adResult) { mediaView ->
            if (ClassAvailability.isClassAvailable("sg.bigo.ads.api.VideoController") && mediaView != null) {
                mediaView.videoController?.let { player -> reportPlaybackState(player, callback) }
            }
        }
    }

    fun isMediaViewSupported(adResult: Any?) : Boolean {
        return when {
            !isAdSdkEnabled() -> false
            else -> ClassAvailability.isClassAvailable("sg.bigo.ads.api.MediaView")
        }
    }

    private fun reportPlaybackState(player: VideoController, callback: PlayerInfoCallback) {
        sendPlaybackEvent(callback, toggleMute(player))
    }

    /**
     * Reports the state found before muting: an unmuted video is muted and reported as UnMuted.
     * wasAbleToMute is sent as true in both cases.
     */
    private fun toggleMute(player: VideoController) : PlaybackState {
        return when (player.isMuted) {
            true -> PlaybackState.Muted // video is already muted
            else -> {
                player.mute(true)
                PlaybackState.UnMuted
            }
        }
    }

    private fun sendPlaybackEvent(callback: PlayerInfoCallback, state: PlaybackState) {
        callback.onPlayerInfo(PlayerInfo(initialPlaybackState = state, wasAbleToMute = true))
    }

    override fun reset() {
        stopExtraction()
    }
}
