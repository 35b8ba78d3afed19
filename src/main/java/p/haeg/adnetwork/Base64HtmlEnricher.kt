/*
 * Enriches ad params by Base64-decoding the tag and the html markup. Each value is first passed to
 * MarkupInspector.inspect and is then handed, under its MarkupType, to the base enrich.
 */
package p.haeg.adnetwork

import B5.N_2
import android.util.Base64
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineDispatcher

internal class Base64HtmlEnricher(
    coroutineDispatcher: CoroutineDispatcher = N_2.a()
) : BaseDataEnricher(coroutineDispatcher), DataEnricher {

    override fun enrich(params: AdParams, dataEnricherCallback: EnrichedParamsListener) {
        enrich(params, dataEnricherCallback,
            MarkupType.TAG to {
                MarkupInspector.inspect(params.tag)
                params.tag?.decodeBase64()
            },
            MarkupType.HTML to {
                MarkupInspector.inspect(params.html)
                params.html?.decodeBase64()
            }
        )
    }

    private fun String?.decodeBase64(): String? {
        // Null, empty or non-Base64 input is returned unchanged, as is input whose decoding
        // throws. Only a successful decode yields new UTF-8 text.
        if (this != null && isNotEmpty() && AppUtils.isBase64(this)) {
            try {
                return String(Base64.decode(this, Base64.DEFAULT), StandardCharsets.UTF_8)
            } catch (e: Exception) {
                e.logE()
            }
        }
        return this
    }
}
