/*
 * Finds a Facebook MediaViewVideoRenderer inside an ad object, mutes it, and reports its prior
 * mute state and its duration. Extraction is attempted only when that class is on the classpath.
 */
package p.haeg.adnetwork

import com.facebook.ads.MediaViewVideoRenderer

class FacebookVideoPlaybackTracker(
    playerParams: PlayerParams
) : PlayerBase(playerParams), AdSessionHandler {

    init {
        register()
    }

    override fun handleAdResult(
        adRef: Any?,
        callback: PlayerInfoCallback
    ) {
        if (adRef == null) return
        // Checked by name first, so the class reference below is not touched when the Facebook SDK
        // is absent.
        if (ClassAvailability.isAvailable("com.facebook.ads.MediaViewVideoRenderer")) {
            extract(
                MediaViewVideoRenderer::class.java,
                adRef
            ) { renderer ->
                if (renderer != null) {
                    trackRenderer(renderer, callback)
                }
            }
        }
    }

    private fun trackRenderer(renderer: MediaViewVideoRenderer, callback: PlayerInfoCallback) {
        val playbackStates = mutePlayer(renderer)
        reportPlaybackState(callback, playbackStates, renderer.duration)
    }

    /**
     * A volume already at 0 reports Muted. Any other volume is set to 0 and reported as UnMuted,
     * so the state reflects the volume before muting.
     */
    private fun mutePlayer(renderer: MediaViewVideoRenderer): PlaybackState {
        return if (renderer.volume == 0.0f) {
            PlaybackState.Muted
        } else {
            renderer.volume = 0.0f
            PlaybackState.UnMuted
        }
    }

    private fun reportPlaybackState(
        callback: PlayerInfoCallback,
        playbackState: PlaybackState,
        duration: Long
    ) {
        callback.onPlayerInfo(
            PlayerInfo(
                initialPlaybackState = playbackState,
                wasAbleToMute = true,
                duration = duration
            )
        )
    }

    override fun reset() {
        stopExtraction()
    }
}
