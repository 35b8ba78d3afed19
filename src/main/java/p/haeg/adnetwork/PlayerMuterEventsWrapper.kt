/*
 * Waits for two inputs from the event bus, the ad params and the player info, and once both exist
 * submits one report request built from them. fillEventsData registers the handlers, and the rest
 * of the wrapper feeds two nullable state flows. onPlayerDataReady asks the session handler for
 * player info through a callback. Only an unmuted start goes on to collectDataFromFlows, which
 * launches a coroutine that waits for the first complete pair. A block, a close, null data, a
 * muted start or a coroutine error all lead to closeWrapper. closeWrapper nulls the shared flows,
 * job, handler and bus, so handlers that fire later do nothing.
 */
package p.haeg.adnetwork

import B5.N_2
import androidx.core.net.toUri
import com.mibefen.sdk.engine.AdBlockReason
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class PlayerMuterEventsWrapper(
    private val coroutineScope: CoroutineScope,
    private var eventBus: EventBus?,
    private var playerMuter: AdSessionHandler?
) : OneShotCallbackTask(), EventsDataProvider {

    override val eventsData: MutableList<EventBusParams<*>> = mutableListOf()
    /**
     * A StateFlow keeps only the latest value, so a second ON_PARAMS_READY replaces the earlier
     * params before pairing.
     */
    private var playerParamsFlow: MutableStateFlow<AdParams?>? = MutableStateFlow(null)
    private var playerDataFlow: MutableStateFlow<PlayerInfo?>? = MutableStateFlow(null)

    /**
     * Used only for the collection coroutine: any exception thrown there is logged and tears the
     * wrapper down.
     */
    private val exceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                ErrorLogger.logError(exception)
                closeWrapper()
            }
        }

    private var job: Job? = null

    override fun create(onDoneCallback: () -> Unit): OneShotCallbackTask? {
        // The task is created only when the SDK is not idle, the ad SDK is enabled and a handler
        // exists; otherwise null is returned and no events are registered.
        if (!MibeFenInternal.isIdle() && isAdSdkEnabled() && playerMuter != null) {
            super.create(onDoneCallback)
            return this
        }
        return null
    }

    override fun fillEventsData() {
        eventsData.add(
            EventBusParams(
                AdLifecycleEvent.ON_AD_PLAYER_DATA_READY,
                ::onPlayerDataReady
            )
        )
        eventsData.add(
            EventBusParams(
                AdLifecycleEvent.ON_PARAMS_READY,
                ::onParamsReady
            )
        )
        eventsData.add(
            EventBusParams(
                AdLifecycleEvent.ON_AD_BLOCKED,
                ::onAdBlocked
            )
        )
        eventsData.add(
            EventBusParams(
                AdLifecycleEvent.ON_AD_CLOSED,
                ::onAdClosed
            )
        )

    }

    private fun onAdBlocked(params: Array<AdBlockReason>) {
        closeWrapper()
    }

    private fun onAdClosed(data: Any?) {
        closeWrapper()
    }

    private fun onParamsReady(data: AdParams?) {
        playerParamsFlow?.value = data
    }

    override fun releaseResources() {
        job?.cancel()
        job = null
        playerMuter?.reset()
        playerMuter = null
        playerParamsFlow = null
        playerDataFlow = null
        eventBus = null
    }

    fun closeWrapper() {
        releaseResources()
        finish()
    }

    private fun onPlayerDataReady(data: Any?) {
        // Null player data ends the wrapper at once, before the handler is asked.
        if (data == null) {
            closeWrapper()
            return
        }

        playerMuter?.let {
            it.handleAdResult(data, object : PlayerInfoCallback {
                override fun onPlayerInfo(playerInfo: PlayerInfo?) {
                    if (playerInfo == null) {
                        closeWrapper()
                        return
                    }
                    // The duration is posted before the playback state is checked, so it goes out
                    // even when a muted start closes the wrapper next.
                    eventBus?.post(
                        AdLifecycleEvent.ON_PLAYER_DURATION_READY,
                        playerInfo.duration
                    )
                    if (playerInfo.initialPlaybackState == PlaybackState.UnMuted) {
                        playerDataFlow?.value = playerInfo
                        collectDataFromFlows()
                    } else {
                        closeWrapper()
                    }
                }
            })
        } ?: closeWrapper()
    }

    private fun collectDataFromFlows() {
        // Null flows mean releaseResources already ran, so nothing is launched.
        if (playerDataFlow != null && playerParamsFlow != null) {
            job = coroutineScope.plus(exceptionHandler).launch {
                val infoFlow = playerDataFlow ?: return@launch
                job?.ensureActive()
                // Suspends until both flows hold non-null values; the params may arrive before or
                // after the player info.
                val collectedParams = infoFlow.toParams()
                JsonUtils2.runCatchingLogged {
                    collectedParams?.let { (params, playerInfo) ->
                        if (isValidVideoUrl(playerInfo.videoUrl)) {
                            params.url = playerInfo.videoUrl
                        }
                        job?.ensureActive()
                        sendReport(params)
                    }
                }
            }
        } else {
            closeWrapper()
        }
    }

    /**
     * combine emits on each change of either flow, filterNotNull drops incomplete pairs, and first
     * returns the first full pair and stops collecting; the result is null if the params flow was
     * already released.
     */
    private suspend fun MutableStateFlow<PlayerInfo?>.toParams(): Pair<AdParams, PlayerInfo>? =
        playerParamsFlow?.combine(
            this
        ) { params, info ->
            job?.ensureActive()
            return@combine if (params != null && info != null) params to info else null
        }?.filterNotNull()?.first()


    private fun sendReport(adParams: AdParams) {
        // Runs in its own coroutine on the N_2.b() context, and the wrapper is closed only after
        // submit returns.
        coroutineScope.launch(N_2.b()) {
            AdRequestManager.getInstance().submit(GeoEdgeReportRequest(adParams))
            closeWrapper()
        }
    }

    private fun isValidVideoUrl(videoUrl: String?): Boolean {
        return videoUrl?.toUri()?.scheme?.let {
            !it.isBlank() && it != "file"
        } ?: false
    }
}
