/*
 * Supplies the TAG markup to the shared enrich flow in BaseDataEnricher, preferring a source
 * string set through setSource over the ad's own tag.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher

internal class TagDataEnricher(
    coroutineDispatcher: CoroutineDispatcher
) : BaseDataEnricher(coroutineDispatcher), DataEnricher {

    private var source: String? = null
    private var cachedValue: String? = null

    fun setSource(source: String?) {
        this.source = source
    }

    override fun enrich(params: AdParams, dataEnricherCallback: EnrichedParamsListener) {
        enrich(
            params,
            dataEnricherCallback,
            MarkupType.TAG to { resolveOrFallback(params.getTag()) }
        )
    }

    private fun resolveOrFallback(tag: String): String {
        return source?.let {
            // The decoded source is computed once and cached, and a null or blank cache is
            // recomputed; a later setSource does not clear it, and a null result falls back to the
            // tag.
            if (cachedValue.isNullOrBlank()) {
                cachedValue = JsonUtils2.decodeUrlIfEncoded(it)
            }
            cachedValue
        } ?: tag
    }
}
