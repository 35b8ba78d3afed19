package p.haeg.adnetwork

import B5.g
import kotlinx.coroutines.CoroutineDispatcher

/**
 * The app session as the SDK sees it: launches are counted, and the session's start, foreground
 * and background moments go to the LTV session manager.
 */
object SessionTracker {
    /**
     * appLaunchTime is not used; only the launch count grows.
     */
    fun trackAppLaunch(appLaunchTime: Long) {
        GlobalParams.incrementLaunchCount()
    }

    fun startSession() = LtvSessionManager.onSessionStarted()

    fun resumeSession() = LtvSessionManager.onApplicationForegrounded()

    fun pauseSession() = LtvSessionManager.onApplicationBackgrounded()

    /** Once the config is loaded, closes the last session if it has expired. */
    fun track(dispatcher: CoroutineDispatcher) {
        g.d(CoroutineScopes.lazyScope, dispatcher) {
            // The check runs only when LTV is enabled in the block list config.
            if (AHConfig.blockListConfig.isLtvEnabled) LtvSessionManager.checkLastSession()
        }
    }
}
