/*
 * Extracts the MediaPlayer behind a rewarded ad from result data and mutes it. It reports the
 * duration to the callback once playback runs: at once if the player is already playing, otherwise
 * on the first video-rendering-start info event. When no player is extracted it defers to the
 * parent's handling. Registration happens at construction, and reset stops extraction.
 */
package p.haeg.adnetwork

import android.media.MediaPlayer

internal class RewardedExoPlayerAd(
    config: AdFormatConfig?,
    playerParams: PlayerParams
) : ExoPlayerAdapter2(
    config,
    playerParams,
    ReflectionId.MYTARGET_REWARDED_JSON_EXOPLAYER
) {
    init {
        register()
    }

    override fun handleAdResult(data: Any?, callback: PlayerInfoCallback) {
        // Does nothing when the ad SDK is disabled or data is null.
        if (isAdSdkEnabled() && data != null) {
            extract(MediaPlayer::class.java, data) { player ->
                player?.also {
                    if (it.isPlaying) {
                        onPlaybackReady(it, callback, it.duration)
                    } else {
                        it.setOnInfoListener { mp, what, _ ->
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                onPlaybackReady(mp, callback, mp.duration)
                                // Cleared after the first rendering start, so the callback fires
                                // only once.
                                it.setOnInfoListener(null)
                            }
                            // Returning false marks the info event as not handled.
                            false
                        }
                    }
                    // Mutes right away, whether or not playback has started; onPlaybackReady mutes
                    // again when it reports.
                    mute(player)
                } ?: super.handleAdResult(data, callback)
            }
        }
    }

    private fun mute(player: MediaPlayer?) {
        try {
            player?.setVolume(0f, 0f)
        } catch (e: Exception) {
            // Failures are logged and not rethrown, so reporting still goes ahead.
            ErrorLogger.logException(e)
        }
    }


    private fun onPlaybackReady(
        mp: MediaPlayer,
        callback: PlayerInfoCallback,
        duration: Int
    ) {
        mute(mp)
        notifyCallback(callback, duration)
    }

    private fun notifyCallback(
        callback: PlayerInfoCallback,
        duration: Int
    ) =
        callback.onPlayerInfo(PlayerInfo(PlaybackState.Unknown, true, duration.toLong()))


    override fun reset() {
        stopExtraction()
    }
}
