/*
 * Uploads stored abnormal-ad records in batches and passes return-to-app timestamps to the
 * tracker, each as a coroutine on the caller's dispatcher. sendData asks the tracker for a batch,
 * sends it through AbnormalAdEndpoint, and deletes it only after a SUCCESS status, so unsent
 * batches stay stored. Both methods share one tracker, fetched on first use.
 */
package p.haeg.adnetwork

import B5.N_2
import com.mibefen.sdk.network.endpoints.AbnormalAdEndpoint
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal object AbnormalAdManager {

    /**
     * Deferred so the tracker is not obtained until a method first reads handler.
     */
    private val handlerLazy = lazy { AbNormalAdTracker.getInstance() }

    private val handler by handlerLazy

    @OptIn(InternalAppHarborApi::class)
    fun sendData(dispatcher: CoroutineDispatcher) {
        CoroutineScopes.lazyScope.launch(dispatcher) {
            var shouldContinue = true
            // The loop also ends when queryAbnormal's first value is false, but the batch from
            // that query is still sent once: (false, [a, b]) uploads a and b and then exits.
            while (isActive && shouldContinue) {
                val abnormalDataToDelete = handler.queryAbnormal().also {
                    shouldContinue = it.first
                }.second

                if (abnormalDataToDelete.isEmpty()) {
                    break
                }

                abnormalDataToDelete.run {
                    val abnormalAdEndpoint = AbnormalAdEndpoint(ads = this)
                    executeEndpointSync(abnormalAdEndpoint) { resultStatus, _, _ ->
                        when (resultStatus) {
                            ConfigStatus.SUCCESS -> {
                                handler.deleteOld(this)
                            }

                            ConfigStatus.FAILURE -> {
                                // Ends this pass; the unsent batch stays stored for a later call.
                                shouldContinue = false
                            }

                            // Cancels the launched coroutine, so isActive turns false and no
                            // further batch is queried.
                            ConfigStatus.FAILURE_AND_STOP -> {
                                cancel()
                            }

                            else -> {}
                        }
                    }
                }
            }
        }
    }

    @OptIn(InternalAppHarborApi::class)
    fun updateReturnToAppTimestamp(
        timestamp: Long,
        dispatcher: CoroutineDispatcher = N_2.b()
    ) {
        CoroutineScopes.lazyScope.launch(dispatcher) {
            handler.blockExpired(timestamp)
        }
    }
}
