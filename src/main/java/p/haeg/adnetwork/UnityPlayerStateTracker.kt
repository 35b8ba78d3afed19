/*
 * Finds a Unity VideoPlayerView in an Activity, mutes it, and reports to the callback whether it
 * was already muted, along with its duration.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.unity3d.services.ads.video.VideoPlayerView

class UnityPlayerStateTracker(playerParams: PlayerParams) :
    PlayerConfigHolder(
        playerParams
    ), AdSessionHandler {

    override fun reset() = Unit

    override fun handleAdResult(container: Any?, info: PlayerInfoCallback) {
        // Nothing is reported unless the SDK is enabled, the Unity class is present and the
        // container is an Activity; if no matching view is found, nothing is sent either.
        if (isAdSdkEnabled() && ClassAvailability.isAvailable("com.unity3d.services.ads.video.VideoPlayerView") && container is Activity) {
            (ViewFinder.findViewByClassName(
                container,
                arrayOf(
                    "com.unity3d.services.ads.video.VideoPlayerView"
                )
            ) as? VideoPlayerView)?.let {
                sendPlaybackInfo(
                    info,
                    muteAndGetState(it),
                    (it.duration).toLong()
                )
            }
        }
    }

    /**
     * Registration runs once per instance, at construction.
     */
    init {
        register()
    }

    private fun muteAndGetState(player: VideoPlayerView): PlaybackState {
        // UnMuted means the player had sound before this call; the player ends up silenced in both
        // cases.
        return if (player.volume == 0f) PlaybackState.Muted
        else {
            player.volume = 0f
            PlaybackState.UnMuted
        }
    }

    private fun sendPlaybackInfo(
        info: PlayerInfoCallback,
        playbackState: PlaybackState,
        duration: Long,
    ) {
        info.onPlayerInfo(
            PlayerInfo(playbackState, true, duration
            )
        )
    }


}
