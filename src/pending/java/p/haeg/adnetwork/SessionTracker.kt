package p.haeg.adnetwork

import B5.g
import kotlinx.coroutines.CoroutineDispatcher

/** Counts app launches and keeps the LTV session in step once the config is loaded. */
object SessionTracker {
    fun trackAppLaunch(appLaunchTime: Long) {
        GlobalParams.incrementLaunchCount()
        LtvSessionManager.onSessionStarted()
    }

    fun track(dispatcher: CoroutineDispatcher) {
        g.d(CoroutineScopes.lazyScope, dispatcher) {
            if (AHConfig.blockListConfig.isLtvEnabled) LtvSessionManager.checkLastSession()
        }
    }
}
