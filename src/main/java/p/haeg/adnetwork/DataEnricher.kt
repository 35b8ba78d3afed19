package p.haeg.adnetwork

/** Adds derived data (decoded markup, rewritten URLs, click-throughs) to an ad's params and hands them on. */
interface DataEnricher {
    /**
     * The result goes to dataEnricherCallback rather than being returned, so it can arrive later.
     */
    fun enrich(params: AdParams, dataEnricherCallback: EnrichedParamsListener)
}
