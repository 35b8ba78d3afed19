/*
 * Mutes an ad's AudioTrack once it can be found. handleAdResult starts a DynamicPoller with a
 * finder block that looks up the track by reflection and a result block that sets its volume to 0.
 * The poller's delays come from the inherited config, and the poller is kept so reset can cancel
 * it. The callback always receives null, whether muting is disabled, the ad is missing, or the
 * poll has finished.
 */
package p.haeg.adnetwork

import android.media.AudioTrack
import java.util.concurrent.TimeUnit

open class AdRequestWrapper(
    private val playerParams: PlayerParams
) : PlayerConfigHolder(playerParams),
    AdSessionHandler {

    /**
     * Holds the active poll so reset can cancel it; it is replaced on each handleAdResult.
     */
    private var trackFuture: DynamicPoller<AudioTrack?>? = null

    init {
        register()
    }

    private fun findAudioTrack(view: Any?): AudioTrack? {
        // The AppLovin rewarded lookup and every other reflection id search alike: the helper's
        // search always goes into containers.
        if (playerParams.reflectionId == ReflectionId.APPLOVIN_REWARDED_JSON_AUDIO_TRACK) {
            return ReflectionHelper.findObject(
                reflectionId = playerParams.reflectionId,
                resultClass = AudioTrack::class.java,
                instance = view,
                methodDescriptor = config.audioTrackMD
            )
        } else {
            return ReflectionHelper.findObject(
                reflectionId = playerParams.reflectionId,
                resultClass = AudioTrack::class.java,
                instance = view,
                methodDescriptor = config.audioTrackMD
            )
        }
    }

    private fun <T> storeTrack(track: T) { }

    /**
     * A negative method descriptor in the config turns audio-track lookup off.
     */
    fun isAudioTrackDisabled(): Boolean {
        return config.audioTrackMD < 0
    }

    fun prepareView(view: Any?) {
        if (playerParams.reflectionId == ReflectionId.ADCOLONY_BANNER_WEBVIEW) {
        }
    }

    override fun reset() {
        trackFuture?.cancelPolling()
        trackFuture = null
    }

    override fun handleAdResult(ad: Any?, callback: PlayerInfoCallback) {
        // With lookup disabled or no ad, the callback is answered at once and no poller is
        // started.
        if (isAudioTrackDisabled() || ad == null) {
            callback.onPlayerInfo(null)
        } else {
            prepareView(ad)
            with(playerParams) {
                trackFuture = DynamicPoller.create(
                    PollerConfig(
                        initialDelayMS = config.audioTrackInitialDelay,
                        maxDurationMS = TimeUnit.SECONDS.toMillis(config.audioTrackTimeout),
                        delayMultiplier = config.audioTrackDelayMultiplayer,
                        coroutineScope = coroutineScope,
                        pollerDispatcher = playerExtractorDispatcher,
                        callbackDispatcher = callbackDispatcher,
                        sharedPrefKeyForStats = sharedPrefKeyForStats,
                        description = sharedPrefKeyForStats
                    ),
                    {
                        findAudioTrack(ad)
                    },
                    { track ->
                        storeTrack(track)
                        // setVolume can throw on a released track, so the error is logged and the
                        // finally block still answers the callback.
                        try {
                            track?.apply { setVolume(0f) }
                        } catch (error: Throwable) {
                            ErrorLogger.logException(error)
                        } finally {
                            callback.onPlayerInfo(null)
                        }
                    }
                )
            }
        }
    }
}
