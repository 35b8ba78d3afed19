/*
 * Enriches tag and HTML markup by optionally rewriting file URLs and then appending an HTML
 * comment that carries a click URL. The URL is looked up first in responseJson and otherwise
 * parsed from the markup itself. Once found it is kept in clickUrl, so later markup reuses it, and
 * responseJson has to be set before the first enrich for the JSON lookup to take part.
 */
package p.haeg.adnetwork

import B5.N_2
import kotlinx.coroutines.CoroutineDispatcher
import org.json.JSONArray
import org.json.JSONObject

internal class RedirectUrlEnricher(
    val replaceFilePrefix: Boolean = true,
    coroutineDispatcher: CoroutineDispatcher = N_2.a()
) : BaseDataEnricher(coroutineDispatcher), DataEnricher {

    private val redirectKey = "redirectUrl"

    var responseJson: JSONObject? = null
    /**
     * An empty value means not yet resolved, so a blank result is looked up again on the next
     * call.
     */
    private var clickUrl: String = ""

    override fun enrich(
        params: AdParams, dataEnricherCallback: EnrichedParamsListener
    ) {
        super.enrich(
            params,
            dataEnricherCallback,
            MarkupType.TAG to {
                withClickMarker(if (replaceFilePrefix) FileUrlDataEnricher.rewriteFileUrls(params.getTag()) else params.getTag())
            },
            MarkupType.HTML to {
                withClickMarker(if (replaceFilePrefix) FileUrlDataEnricher.rewriteFileUrls(params.getHtml()) else params.getHtml())
            }
        )
    }

    // Appends the resolved click URL to the markup as an HTML comment
    private fun withClickMarker(tag: String?): String? {
        return JsonUtils2.runCatchingLogged {
            // Null or blank markup makes this block yield null, and the elvis below then returns
            // the markup unchanged.
            tag?.takeUnless { it.isBlank() }?.let { adMarkup ->
                if (clickUrl.isBlank()) {
                    clickUrl = extractClickUrl()
                    if (clickUrl.isBlank()) {
                        clickUrl = parseRedirectUrl(tag)
                    }
                }
                "$adMarkup <!-- sdkclickurl:$clickUrl -->"
            }
        } ?: tag
    }

    private fun extractClickUrl(): String {
        // Reads the first element of the ads array, preferring a non-blank redirectUrl over
        // click_url; a missing array or key gives an empty string.
        responseJson
            ?.let { JsonUtils2.findValueByKey<JSONArray>(it, "ads") }
            ?.getJSONObject(0)
            ?.let {
                return JsonUtils2.findValueByKey<String>(it, redirectKey)?.takeUnless { url -> url.isBlank() }
                    ?: JsonUtils2.findValueByKey<String>(it, "click_url") ?: ""
            }
        return ""
    }

    private fun parseRedirectUrl(tag: String): String {
        // The captured group holds only the value, without the key prefix or the closing quote,
        // whatever the spacing around the colon.
        Regex("\"${redirectKey}\"\\s*:\\s*\"(.*?)\"").find(tag)?.groupValues?.get(1)?.let {
            return it.replace("\"${redirectKey}\":\"", "")
        }
        return ""
    }
}
