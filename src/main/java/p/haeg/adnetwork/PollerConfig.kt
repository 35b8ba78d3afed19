/*
 * Holds read-only settings for a poller: timing limits defaulting to 0 ms initial delay, 150 ms
 * maximum duration, multiplier 3 and maxIteration -1, plus the coroutine scope, dispatchers for
 * polling and callbacks, and an optional stats key and description. Only coroutineScope has no
 * default and must always be given.
 */
package p.haeg.adnetwork

import B5.N_2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

class PollerConfig(
    val initialDelayMS: Long = 0,
    val maxDurationMS: Long = 150,
    val maxIteration: Int = -1,
    val delayMultiplier: Int = 3,
    val coroutineScope: CoroutineScope,
    val pollerDispatcher: CoroutineDispatcher = N_2.a(),
    val callbackDispatcher: CoroutineDispatcher = N_2.a(),
    val sharedPrefKeyForStats: String? = null,
    val description: String? = null
) {

    /**
     * Java-friendly overload: fixes maxIteration at -1 and both dispatchers at
     * N_2.a().
     */
    constructor(
        initialDelayMS: Long,
        maxDurationMS: Long,
        delayMultiplier: Int,
        coroutineScope: CoroutineScope,
        sharedPrefKeyForStats: String?,
        description: String?
    ) : this(
        initialDelayMS,
        maxDurationMS,
        -1,
        delayMultiplier,
        coroutineScope,
        N_2.a(),
        N_2.a(),
        sharedPrefKeyForStats,
        description
    )
}
