package p.haeg.adnetwork

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs the enrichment functions once, caches non-null results by type, and serves later requests
 * straight from the cache.
 */
internal abstract class BaseDataEnricher(
    protected val coroutineDispatcher: CoroutineDispatcher
) {

    private val listeners = CopyOnWriteArrayList<EnrichmentCallbackData>()
    private val dataCache = ConcurrentHashMap<MarkupType, Any>()

    @Volatile
    private var launchJob: Job? = null

    @Synchronized
    private fun register(
        params: AdParams,
        dataEnricherCallback: EnrichedParamsListener,
        dataEnricherKeys: List<MarkupType>,
        enrichments: List<DataEnricherParams>
    ) {
        listeners.add(EnrichmentCallbackData(params, dataEnricherCallback, dataEnricherKeys))
        // A registration starts the job when none has run or the last one has finished; callers
        // arriving while it runs just queue and receive the same results when it completes.
        if (launchJob == null || launchJob?.isCompleted == true) {
            launchJob = launchCoroutine(enrichments)
            // Deliver the collected data to every waiting callback once the job is done
            launchJob?.invokeOnCompletion {
                // Also runs if the job fails or is cancelled, so callers are still answered with
                // whatever was cached so far.
                // Taken off before answering, so a caller registering meanwhile waits for its job.
                val waiting = listeners.toList()
                listeners.removeAll(waiting)
                waiting.forEach { invokeCallback(it) }
            }
        }
    }

    private fun launchCoroutine(
        enrichments: List<DataEnricherParams>
    ) = CoroutineScopes.lazyScope.launch(coroutineDispatcher) {
        for (enrichment in enrichments) {
            // Enrichments run one after another on coroutineDispatcher; a null result is simply
            // not cached.
            val value = enrichment.function.invoke()
            if (value != null) {
                try {
                    dataCache[enrichment.type] = value
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                }
            }
        }
    }

    private fun invokeCallback(enrichmentCallbackData: EnrichmentCallbackData) {
        applyEnrichedData(
            enrichmentCallbackData.params,
            enrichmentCallbackData.enricherKeys,
            dataCache
        )
        enrichmentCallbackData.callback.onEnriched(enrichmentCallbackData.params)
    }

    fun enrich(
        param: AdParams,
        dataEnricherCallback: EnrichedParamsListener,
        vararg enrichments: Pair<MarkupType, () -> Any?>
    ) {
        val enricherKeys =
            enrichments.map { it.first }
        val enricherParams =
            enrichments.map { DataEnricherParams(it.first, it.second) }

        // An empty cache means either nothing has run yet or every function returned null, and a
        // running job may not have cached everything yet; these cases go through register and
        // wait for the job.
        if (dataCache.isEmpty() || launchJob?.isActive == true) {
            register(param, dataEnricherCallback, enricherKeys, enricherParams)
        } else {
            // Job finished with a filled cache: answer synchronously without launching anything.
            applyEnrichedData(param, enricherKeys, dataCache)
            dataEnricherCallback.onEnriched(param)
        }
    }
}

/** One waiting caller: its params, its callback and the markup types it asked for. */
private class EnrichmentCallbackData(
    val params: AdParams,
    val callback: EnrichedParamsListener,
    val enricherKeys: List<MarkupType>
)
