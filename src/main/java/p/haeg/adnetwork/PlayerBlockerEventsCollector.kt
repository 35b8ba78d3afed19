/*
 * Registers for player-data and ad-blocked events on the event bus, stores each payload in a
 * StateFlow, and combines the two flows in the player's coroutine scope. A non-empty array of
 * block reasons triggers blockFunction with the latest player data. release cancels the collector
 * and unregisters both listeners.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdBlockReason
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn

class PlayerBlockerEventsCollector(
    private val eventBus: EventBus,
    private val playerParams: PlayerParams,
    private val blockFunction: (Any?) -> Unit
) {

    private val subscriptions = mutableListOf<EventBusParams<*>>()
    private var collectorJob: Job? = null

    private val playerDataFlow = MutableStateFlow<Any?>(null)
    /**
     * StateFlow drops a value equal to the current one; arrays compare by identity, so only a
     * repost of the same array instance is dropped.
     */
    private val blockReasonsFlow = MutableStateFlow<Array<AdBlockReason>?>(null)

    init {
        registerListeners()
        startFlowCollector()
    }

    private fun startFlowCollector() {
        collectorJob = combine(playerDataFlow, blockReasonsFlow) { playerData, blockReasons ->
            if (blockReasons == null) return@combine null

            // Reruns on every change to either flow: reasons arriving before player data call
            // blockFunction(null), and a later ON_AD_PLAYER_DATA_READY calls it again with the new
            // data; an empty array calls nothing.
            if (blockReasons.isNotEmpty()) {
                blockFunction(playerData)
            }
            return@combine blockReasons
        }.launchIn(playerParams.coroutineScope)
    }

    fun release() {
        collectorJob?.cancel()
        collectorJob = null
        eventBus.unregisterAll(subscriptions)
        subscriptions.clear()
    }

    private fun registerListeners() {
        subscriptions.add(
            EventBusParams(
                event = AdLifecycleEvent.ON_AD_PLAYER_DATA_READY,
                callback = ::onPlayerDataReady
            )
        )
        subscriptions.add(
            EventBusParams(
                event = AdLifecycleEvent.ON_AD_BLOCKED,
                callback = ::onAdBlocked
            )
        )
        eventBus.registerAll(subscriptions)
    }

    private fun onPlayerDataReady(playerData: Any?) {
        playerDataFlow.value = playerData
    }

    private fun onAdBlocked(blockResons: Array<AdBlockReason>?) {
        blockReasonsFlow.value = blockResons
    }


}
