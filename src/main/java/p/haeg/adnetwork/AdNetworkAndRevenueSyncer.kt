/*
 * Pairs an ad-created signal with a revenue JSON and posts ON_REVENUE_EXTRACTED on the event bus
 * once both have arrived. Producers call emitCreated and emitRevenue, and a loop started at
 * construction waits for one of each, posts, then waits again until stop cancels it.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class AdNetworkAndRevenueSyncer(
    private var scope: CoroutineScope?,
    private var eventBus: EventBus?
) {

    private var syncJob: Job? = null

    /**
     * With replay 0, an emission made while the loop is not subscribed, such as between one post
     * and the next subscription, is dropped; the buffer of 1 lets tryEmit succeed without
     * suspending.
     */
    private val createdFlow =
        MutableSharedFlow<Boolean>(replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val revenueFlow =
        MutableSharedFlow<JSONObject>(replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    fun emitCreated(created: Boolean) {
        createdFlow.tryEmit(created)
    }

    fun emitRevenue(revenue: JSONObject) {
        revenueFlow.tryEmit(revenue)
    }

    init {
        startListening()
    }

    fun startListening() {
        syncJob = scope?.launch {
            while (isActive) {
                // Each pass subscribes afresh, so each post needs a new created and a new revenue
                // emission; the created value itself, true or false, is ignored.
                val (_, revenueJson) = combine(createdFlow, revenueFlow) { created, revenue ->
                    created to revenue
                }.first()

                ensureActive()
                eventBus?.post(AdLifecycleEvent.ON_REVENUE_EXTRACTED, revenueJson)
            }
        }
    }

    /**
     * After stop the scope is null, so a later startListening launches nothing.
     */
    fun stop() {
        syncJob?.cancel()
        syncJob = null
        eventBus = null
        scope = null
    }
}
