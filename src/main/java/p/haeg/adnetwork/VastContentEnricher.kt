/*
 * Enriches ad params by unwrapping the VAST XML held in the content JSON, then sanitizing that
 * content.
 */
package p.haeg.adnetwork

import B5.N_2
import kotlinx.coroutines.CoroutineDispatcher
import org.json.JSONObject

internal class VastContentEnricher @JvmOverloads constructor(
    coroutineDispatcher: CoroutineDispatcher = N_2.a()
) : BaseDataEnricher(coroutineDispatcher), DataEnricher {

    override fun enrich(params: AdParams, dataEnricherCallback: EnrichedParamsListener) {
        enrich(
            params,
            dataEnricherCallback,
            MarkupType.CONTENT to {
                // unwrapVastCdata edits the JSONObject in place, so sanitize receives the
                // unwrapped value, and the lambda yields what sanitize returns.
                unwrapVastCdata(params.content)
                sanitize(params.content)
            }
        )
    }

    // Replaces the VAST content with the text inside its CDATA section.
    private fun unwrapVastCdata(json: JSONObject?): JSONObject? {
        return json?.apply {
            val key = "ge_vast_content"
            val jsonValue = optString(key, "")
            if (jsonValue.contains("</tns:Ad>")) {
                val cdataBeginIndex = jsonValue.indexOf("<![CDATA[")
                if (cdataBeginIndex >= 0) {
                    val cdataEndIndex = jsonValue.indexOf("]]>")
                    // The offset 9 skips "<![CDATA[", so "<![CDATA[abc]]>" yields "abc" before
                    // unescaping; the end is the first "]]>" in the string. A null result passed
                    // to put removes the key, as org.json does with null values.
                    put(key, ClassAvailability.safeSubstring(jsonValue, cdataBeginIndex + 9, cdataEndIndex)?.let { XmlTextUtils.unescapeResponse(it) })
                }
            }
        }
    }

}
