/*
 * Forwards every enrich call unchanged to a single Base64HtmlEnricher that is created with the
 * proxy.
 */
package p.haeg.adnetwork

internal class DataEnricherProxy : DataEnricher {

    private val enricher = Base64HtmlEnricher()

    override fun enrich(adEnrichmentParams: AdParams, callback: EnrichedParamsListener) {
        enricher.enrich(adEnrichmentParams, callback)
    }
}
