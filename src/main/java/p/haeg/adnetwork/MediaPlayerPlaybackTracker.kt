/*
 * Finds an android MediaPlayer in an ad object, mutes it, and reports its duration. If the SDK is
 * disabled or the ad is null, nothing happens. If no player is found, the ad goes to
 * AdRequestWrapper instead. A playing player is reported at once, except for Pangle, which waits
 * for the first rendered frame.
 */
package p.haeg.adnetwork

import android.media.MediaPlayer
import com.mibefen.sdk.engine.AdSdk

class MediaPlayerPlaybackTracker(
    playerParams: PlayerParams
) : PlayerBase(playerParams), AdSessionHandler {

    init {
        register()
    }

    override fun handleAdResult(adRef: Any?, callback: PlayerInfoCallback) {
        if (!isAdSdkEnabled() || adRef == null) return
        extract(
            MediaPlayer::class.java,
            adRef
        ) { player ->
            handlePlayer(player, callback)
            // handlePlayer ignores a null player, so this fallback is the only work done when
            // extraction fails.
            if (player == null) {
                AdRequestWrapper(playerParams).handleAdResult(adRef, callback)
            }
        }
    }

    private fun handlePlayer(
        player: MediaPlayer?,
        callback: PlayerInfoCallback
    ) {
        player?.let {
            if (player.isPlaying && playerParams.adSdk != AdSdk.PANGLE) {
                notifyPlaying(player, callback, player.duration)
            } else {
                // Returns false, so the event is not marked handled. The listener removes itself
                // after the first rendering start, so it reports once.
                player.setOnInfoListener { mp, what, _ ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        notifyPlaying(mp, callback, mp.duration)
                        player.setOnInfoListener(null)
                    }
                    false
                }
            }
            // Mutes right away as well; notifyPlaying mutes again when it reports.
            mute(player)
        }
    }

    private fun mute(mediaPlayer: MediaPlayer?) {
        try {
            mediaPlayer?.setVolume(0f, 0f)
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    private fun notifyPlaying(
        mediaPlayer: MediaPlayer,
        callback: PlayerInfoCallback,
        duration: Int
    ) {
        mute(mediaPlayer)
        reportPlaybackState(callback, duration)
    }

    private fun reportPlaybackState(
        callback: PlayerInfoCallback,
        duration: Int
    ) {
        callback.onPlayerInfo(
            PlayerInfo(
                initialPlaybackState = PlaybackState.Unknown,
                wasAbleToMute = true,
                duration = duration.toLong()
            )
        )
    }

    override fun reset() {
        stopExtraction()
    }
}
