/*
 * Hands ad parameters to a Base64HtmlEnricher, which passes the enriched result to the given
 * callback.
 */
package p.haeg.adnetwork

class DataEnrichmentAdapter : DataEnricher {

    private val enricher = Base64HtmlEnricher()

    override fun enrich(params: AdParams, dataEnricherCallback: EnrichedParamsListener) {
        enricher.enrich(params = params, dataEnricherCallback = dataEnricherCallback)
    }

}
