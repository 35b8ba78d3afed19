/*
 * Copies enriched values into AdParams for each requested key, in list order: HTML and TAG as
 * strings, CONTENT as a JSONObject.
 */
package p.haeg.adnetwork

import org.json.JSONObject
import java.util.concurrent.ConcurrentMap

fun applyEnrichedData(
    param: AdParams,
    dataEnricherKeys: List<MarkupType?> ,
    enrichedDataMap: ConcurrentMap<MarkupType, Any> ,
) {
    for (markupType in dataEnricherKeys) {
        // Null keys, other markup types and keys missing from the map are skipped; a value of the
        // wrong type throws ClassCastException.
        when (markupType) {
            MarkupType.HTML -> {
                enrichedDataMap[markupType]?.let {
                    param.html = it as String
                }
            }

            MarkupType.TAG -> {
                enrichedDataMap[markupType]?.let {
                    param.tag = it as String
                }
            }

            MarkupType.CONTENT -> {
                enrichedDataMap[markupType]?.let {
                    param.content = it as JSONObject
                }
            }

            else -> {}
        }

    }
}
