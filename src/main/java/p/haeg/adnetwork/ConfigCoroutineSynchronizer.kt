/*
 * Runs a repeating config-sync loop on the shared lazy scope. Each cycle loads the blocklist, then
 * the given services, and reports syncResult to the callback on its dispatcher. It then waits for
 * the shortest ready-service timeout or a wake-up signal. Escaping exceptions are logged and
 * reported as FAILURE_AND_STOP.
 */
package p.haeg.adnetwork

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

object ConfigCoroutineSynchronizer {
    /**
     * This is the running loop; each new synchronizeConfigCoroutines call cancels the old one
     * before replacing it.
     */
    private var syncJob: Job? = null
    private var configJob: Job? = null

    /**
     * This is the status given to the callback after a cycle: SUCCESS for a loop's first cycle,
     * SUCCESS_PERIODIC for later ones.
     */
    var syncResult: ConfigStatus = ConfigStatus.SUCCESS

    /**
     * With no replay or buffer, a wake-up emitted while no cycle is waiting on first() is dropped.
     */
    private val syncSignalFlow = MutableSharedFlow<Unit>()

    suspend fun createServiceTasks(
        scope: CoroutineScope,
        vararg services: AdLoadable,
        callback: ResultCallback,
    ): List<Job> {
        return createTasks(scope, *services, callback = callback)
    }

    fun wakeUpConfigSync() {
        CoroutineScopes.lazyScope.launch {
            syncSignalFlow.emit(Unit)
        }
    }

    fun cancelSync() {
        syncJob?.cancel()
    }

    fun getServiceInterval(services: Array<out AdLoadable>): Long {
        return getMinInterval(services)
    }

    /**
     * Ready services with timeouts 5000 and 3000, plus an unready one with 1000, give 3000; with
     * no qualifying service the result is 0.
     */
    private fun getMinInterval(services: Array<out AdLoadable>): Long {
        return services.mapNotNull {
            val t: Long? = it.getTimeoutMillis()
                .takeIf { timeout -> it.isReady() && timeout > 0 }
            t
        }.minOrNull() ?: 0
    }

    fun synchronizeConfigCoroutines(
        serviceCoroutineDispatcher: CoroutineDispatcher,
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: ResultCallback,
        blocklistConfig: BlockListSettings,
        vararg ahServices: AdLoadable,
    ) {
        cancelSync()
        // A new loop's first cycle reports SUCCESS again.
        syncResult = ConfigStatus.SUCCESS

        syncJob = CoroutineScopes.lazyScope.launch(
            context = serviceCoroutineDispatcher + createExceptionHandler(
                callbackCoroutineDispatcher,
                ahCallback
            )
        ) {
            while (isActive) {
                // The blocklist is awaited first, so the other services start only after it
                // completes. An exception from any load fails this job, ending the loop and
                // reaching the handler.
                createServiceTasks(this, blocklistConfig, callback = ahCallback).joinAll()

                createServiceTasks(this, *ahServices, callback = ahCallback).joinAll()

                invokeCallback(callbackCoroutineDispatcher, ahCallback, syncResult, *ahServices)

                var serviceInterval = getServiceInterval(ahServices)
                val minInterval = 2 * 60 * 60 * 1000L
                if (serviceInterval <= 0L) {
                    serviceInterval = minInterval
                }

                syncResult = ConfigStatus.SUCCESS_PERIODIC

                try {
                    // Wait until the interval elapses or a wake-up signal arrives
                    configJob = launch {
                        withTimeout(serviceInterval) {
                            syncSignalFlow.first()
                        }
                    }
                    configJob?.join()
                } catch (e: Exception) {
                    ErrorLogger.log(
                        e
                    )
                }
            }
        }
    }

    /**
     * Only ready services get a job, so with none ready joinAll returns at once. onLoadCompleted
     * runs however the job ends, including cancellation.
     */
    suspend fun createTasks(
        coroutineScope: CoroutineScope,
        vararg configServiceList: AdLoadable,
        callback: ResultCallback
    ): List<Job> {
        return configServiceList.mapNotNull { service ->
            if (service.isReady()) {
                coroutineScope.async<Unit> {
                    service.load(callback)
                }.also { job ->
                    job.invokeOnCompletion {
                        service.onLoadCompleted()
                    }
                }
            } else {
                null
            }
        }
    }

    private fun createExceptionHandler(
        dispatcher: CoroutineDispatcher,
        callback: ResultCallback,
    ) = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            ErrorLogger.log(exception)
            invokeCallback(dispatcher, callback, ConfigStatus.FAILURE_AND_STOP)
        }
    }

    fun invokeCallback(
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: ResultCallback,
        result: ConfigStatus,
        vararg ahServices: AdLoadable,
    ) {
        // Services are released on the calling thread before the callback is dispatched; the
        // exception handler passes none.
        ahServices.forEach { it.release() }
        CoroutineScopes.lazyScope.launch(callbackCoroutineDispatcher) {
            ahCallback.onResult(result)
        }
    }
}
