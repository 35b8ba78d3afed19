/*
 * Tracks an ad's lifecycle as atomic flags. Each transition flips its flag and, only when it wins
 * that change, notifies every registered observer with the matching event. Most transitions use
 * compareAndSet, so repeated calls return false and emit nothing. initiateShow instead emits on
 * every call, and requestClose sets its flag with no event. destroy resets all flags, emits
 * Destroyed and drops the observers, and after that addObserver ignores new ones.
 */
package io.bidmachine.rendering.internal.state

import io.bidmachine.rendering.internal.DebugLog
import io.bidmachine.util.TaggedLogger
import java.util.concurrent.atomic.AtomicBoolean

internal open class DefaultAdState(parent: String) : AdState {

    private val logger = TaggedLogger("DefaultAdState ($parent)")
    /**
     * Holds the outcome of the last completeLoad, not just whether loading ended; isReady also
     * requires the state not to be destroyed.
     */
    private val loaded = AtomicBoolean(false)
    private val loadingStarted = AtomicBoolean(false)
    private val showInitiated = AtomicBoolean(false)
    private val destroyed = AtomicBoolean(false)

    /**
     * Lets Loaded or FailedToLoad fire at most once. destroy clears it, but completeLoad still
     * returns false afterwards because the state is destroyed.
     */
    private val loadCompleted = AtomicBoolean(false)
    private val viewabilityShown = AtomicBoolean(false)
    private val shown = AtomicBoolean(false)
    private val failedToShow = AtomicBoolean(false)
    private val clicked = AtomicBoolean(false)
    private val finished = AtomicBoolean(false)
    private val visible = AtomicBoolean(false)
    private val expired = AtomicBoolean(false)
    private val closeRequested = AtomicBoolean(false)

    /**
     * Guarded by synchronizing on the set itself. Adding the same observer twice registers it only
     * once.
     */
    private val observers = mutableSetOf<AdState.AdStateObserver>()

    init {
        // mutableSetOf keeps insertion order, so this logging observer sees each event before any
        // observer added later.
        addObserver(object : AdState.AdStateObserver {
            override fun onAdStateEvent(source: AdState, event: AdState.AdStateEvent) {
                DebugLog.log(logger, "Event: $event")
            }
        })
    }

    override fun isReady(): Boolean = loaded.get() && !isDestroyed()

    override fun isVisible(): Boolean {
        return visible.get()
    }

    override fun changeVisibility(state: Boolean): Boolean {
        // Succeeds only on a real change. With visible false, changeVisibility(true) returns true
        // and emits Appeared; a second changeVisibility(true) finds true rather than false and
        // returns false silently.
        return visible.compareAndSet(!state, state).apply {
            if (this) {
                notifyObservers(if (state) AdState.AdStateEvent.Appeared else AdState.AdStateEvent.Disappeared)
            }
        }
    }

    override fun isViewabilityShown(): Boolean {
        return viewabilityShown.get()
    }

    override fun markViewabilityShown(): Boolean {
        return viewabilityShown.compareAndSet(false, true).apply {
            if (this) {
                notifyObservers(AdState.AdStateEvent.ViewabilityShow)
            }
        }
    }

    override fun isFinished(): Boolean = finished.get()

    override fun finish(): Boolean = finished.compareAndSet(false, true).apply {
        if (this) {
            notifyObservers(AdState.AdStateEvent.Finished)
        }
    }

    override fun isDestroyed(): Boolean {
        return destroyed.get()
    }

    override fun isShown(): Boolean {
        return shown.get()
    }

    /**
     * Not guarded like the other transitions, so every call emits ShowInitiated again.
     */
    override fun initiateShow() {
        showInitiated.set(true)
        notifyObservers(AdState.AdStateEvent.ShowInitiated)
    }

    override fun isShowInitiated(): Boolean {
        return showInitiated.get()
    }

    override fun show(): Boolean = shown.compareAndSet(false, true).apply {
        if (this) notifyObservers(AdState.AdStateEvent.Shown)
    }

    override fun failToShow(): Boolean = failedToShow.compareAndSet(false, true).apply {
        if (this) notifyObservers(AdState.AdStateEvent.FailedToShow)
    }

    override fun isCloseRequested() = closeRequested.get()

    /**
     * No event is sent, so observers are not told and callers must poll isCloseRequested.
     */
    override fun requestClose() {
        closeRequested.set(true)
    }

    override fun click(): Boolean = clicked.compareAndSet(false, true).apply {
        if (this) notifyObservers(AdState.AdStateEvent.Clicked)
    }

    override fun expire(): Boolean = expired.compareAndSet(false, true).apply {
        if (this) notifyObservers(AdState.AdStateEvent.Expired)
    }

    private fun notifyObservers(event: AdState.AdStateEvent) {
        // Observers run while the lock is held, over a copy, so an observer that removes itself
        // from inside the callback re-enters the lock without breaking the iteration.
        synchronized(observers) {
            observers.toList().forEach { it.onAdStateEvent(source = this, event = event) }
        }
    }

    override fun startLoading(): Boolean {
        // Returns false while a load is in flight. completeLoad clears this flag, so a later call
        // can succeed and emit LoadingStarted again, but that second load's completion sends no
        // event because loadCompleted stays set.
        val result = loadingStarted.compareAndSet(false, true)
        if (result) {
            notifyObservers(AdState.AdStateEvent.LoadingStarted)
        }
        return result
    }

    override fun completeLoad(isSuccess: Boolean): Boolean {
        // Both flags are updated before the guard, so loaded follows isSuccess even when the call
        // returns false and sends nothing.
        loadingStarted.set(false)
        loaded.set(isSuccess)
        val result = loadCompleted.compareAndSet(false, true) && !isDestroyed()
        if (result) {
            notifyObservers(
                if (isSuccess) {
                    AdState.AdStateEvent.Loaded
                } else {
                    AdState.AdStateEvent.FailedToLoad
                }
            )
        }
        return result
    }

    override fun destroy() {
        // Flags are cleared before Destroyed goes out, so observers that react to it already see
        // isReady false. The set is emptied only after they all run, so a second destroy notifies
        // nobody.
        destroyed.set(true)
        loaded.set(false)
        loadingStarted.set(false)
        showInitiated.set(false)
        loadCompleted.set(false)
        viewabilityShown.set(false)
        shown.set(false)
        failedToShow.set(false)
        clicked.set(false)
        finished.set(false)
        visible.set(false)
        expired.set(false)
        closeRequested.set(false)
        notifyObservers(AdState.AdStateEvent.Destroyed)
        synchronized(observers) {
            observers.clear()
        }
    }

    /**
     * Final, so the call from init always reaches this implementation, even in subclasses.
     */
    final override fun addObserver(observer: AdState.AdStateObserver) {
        if (isDestroyed()) return
        synchronized(observers) {
            observers.add(observer)
        }
    }

    final override fun removeObserver(observer: AdState.AdStateObserver) {
        synchronized(observers) {
            observers.remove(observer)
        }
    }

}
