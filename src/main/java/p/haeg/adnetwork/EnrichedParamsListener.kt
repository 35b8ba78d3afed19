/*
 * Callback that receives AdParams once they have been enriched.
 */
package p.haeg.adnetwork

interface EnrichedParamsListener {
    fun onEnriched(enrichedParams: AdParams)
}
