/*
 * Keeps the current ad mute state and notifies every registered observer whenever update replaces
 * it.
 */
package com.renlarix.sdk.state.mute

internal class AdMuteStateManager {
    private var _state: AdMutedState = AdMutedState()
    val state: AdMutedState
        get() = _state

    private val observers: MutableList<AdMuteStateObserver> = mutableListOf()

    fun addObserver(observer: AdMuteStateObserver) = observers.add(observer)

    fun removeObserver(observer: AdMuteStateObserver) = observers.remove(observer)

    fun update(transform: (AdMutedState) -> AdMutedState) {
        _state = transform(_state)
        // Observers are notified after the new state is stored, even if transform returned an
        // equal value.
        observers.forEach { observer ->
            observer.onMuteStateChanged(state)
        }
    }
}
