/*
 * Coroutine scope tied to one AdState. Its job from JobFactory runs on the default dispatcher and
 * is cancelled when that state is destroyed.
 */
package io.bidmachine.rendering.internal.state

import io.bidmachine.rendering.internal.CoroutineDispatchers
import jobs.JobFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

internal class AdStateScope(
    private val adState: AdState,
    coroutineDispatchers: CoroutineDispatchers
) : CoroutineScope, AdState.AdStateObserver {

    override val coroutineContext = JobFactory.create() + coroutineDispatchers.default

    /**
     * A scope built after destroy is cancelled at once, because DefaultAdState ignores new
     * observers after destroy and Destroyed would never reach it.
     */
    init {
        if (adState.isDestroyed()) cancel()
        else adState.addObserver(this)
    }

    override fun onAdStateEvent(source: AdState, event: AdState.AdStateEvent) {
        if (event == AdState.AdStateEvent.Destroyed && adState == source) {
            cancel()
            source.removeObserver(this)
        }
    }
}
