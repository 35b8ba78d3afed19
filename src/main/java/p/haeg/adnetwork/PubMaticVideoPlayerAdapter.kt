/*
 * Ties a PubMatic player view, handed in through the events collector's callback, to a stop
 * action. block checks that the SDK class exists, then extracts a POBVideoPlayerView from the
 * supplied object. It either stops the view at once or swaps in a temporary listener, and release
 * hands cleanup to the collector.
 */
package p.haeg.adnetwork

import com.pubmatic.sdk.video.player.POBVideoPlayer
import com.pubmatic.sdk.video.player.POBVideoPlayerView

/**
 * PubMaticVideoPlayerAdapter stops the POBVideoPlayerView used in PubMatic video ads.
 * A player that is already playing is stopped right away; otherwise a listener is installed
 * that stops the player once it is ready, starts or resumes, and then puts back the listener
 * that was registered on the player before.
 *
 * Player data is delivered through [PlayerBlockerEventsCollector].
 *
 * Reflection calls are only made if the relevant classes are available in the host app.
 */
internal class PubMaticVideoPlayerAdapter(
    eventBus: EventBus,
    playerParams: PlayerParams,
) : PlayerBase(playerParams) {
    /**
     * Passes block as the callback, so the collector decides when player data arrives and block
     * runs.
     */
    private val controller: PlayerBlockerEventsCollector = PlayerBlockerEventsCollector(
        eventBus,
        playerParams,
        ::block,
    )

    fun block(playerData: Any?) {
        if (ClassAvailability.isAvailable("com.pubmatic.sdk.video.player.POBVideoPlayerView")) {
            playerData?.let {
                extract(POBVideoPlayerView::class.java, it) { it ->
                    it?.let {
                        try {
                            // Reading playerState can throw; the error is logged, and the code
                            // then falls through to install the listener.
                            if (it.playerState == POBVideoPlayer.VideoPlayerState.PLAYING) {
                                stopAndRestoreListener(it)
                                return@let
                            }
                        } catch (e: Throwable) {
                            ErrorLogger.log(e)
                        }

                        try {
                            // Takes the first listener-typed object ReflectionHelper returns from
                            // the view, or null when there is none or the listener class is
                            // missing, so it can be put back after the stop.
                            val pubListener =
                                if (ClassAvailability.isAvailable("com.pubmatic.sdk.video.player.POBVideoPlayerView.POBVideoPlayerListener")) {
                                    ReflectionHelper.getObjectsOrEmpty(
                                        POBVideoPlayerView.POBVideoPlayerListener::class.java,
                                        it,
                                        1
                                    ).getOrNull(0)
                                } else {
                                    null
                                }
                            // While this listener is set, the view's earlier listener misses every
                            // callback; only start, resume and ready act, and the rest do nothing.
                            it.setListener(object :
                                POBVideoPlayerView.POBVideoPlayerListener {
                                override fun onStart() {
                                    stopAndRestoreListener(it, pubListener)
                                }

                                override fun onPause() {}

                                override fun onResume() {
                                    stopAndRestoreListener(it, pubListener)
                                }

                                override fun onMute(p0: Boolean) {}

                                override fun onBufferUpdate(p0: Int) {}

                                override fun onProgressUpdate(p0: Int) {}

                                // Uses the view passed in by the callback rather than the captured
                                // one.
                                override fun onReadyToPlay(p0: POBVideoPlayerView) {
                                    stopAndRestoreListener(p0, pubListener)
                                }

                                override fun onCompletion() {}

                                override fun onClick() {}

                                override fun onFailure(p0: Int, p1: String) {}


                            })
                        } catch (e: Throwable) {
                            ErrorLogger.log(e)
                        }
                    }
                }
            }
        }
    }


    /**
     * When pubListener is null, as on the already-playing path, the view is stopped and its
     * listener is left as it is.
     */
    private fun stopAndRestoreListener(
        playerView: POBVideoPlayerView,
        pubListener: POBVideoPlayerView.POBVideoPlayerListener? = null,
    ) {
        playerView.stop()
        pubListener?.let {
            playerView.setListener(it)
        }
    }

    fun release() {
        // Only releases the collector; a temporary listener already set on a view stays in place.
        controller.release()
    }
}
