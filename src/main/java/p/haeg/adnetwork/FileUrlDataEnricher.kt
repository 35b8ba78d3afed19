/*
 * Enriches ad params by rewriting local file URLs in the tag and HTML markup, giving each markup
 * type and its rewrite lambda to the base enricher.
 */
package p.haeg.adnetwork

import B5.N_2
import kotlinx.coroutines.CoroutineDispatcher

internal class FileUrlDataEnricher @JvmOverloads constructor(
    coroutineDispatcher: CoroutineDispatcher = N_2.a()
) : BaseDataEnricher(coroutineDispatcher), DataEnricher {

    override fun enrich(params: AdParams, dataEnricherCallback: EnrichedParamsListener) {
        enrich(
            params,
            dataEnricherCallback,
            MarkupType.TAG to { FileUrlRewriter.rewriteFileUrls(params.tag) },
            MarkupType.HTML to { FileUrlRewriter.rewriteFileUrls(params.html) }
        )
    }

    companion object FileUrlRewriter {
        // Moves local file URLs onto the SDK's own file scheme.
        fun rewriteFileUrls(input: String?): String? {
            if (input == null) return null
            val regex = "file:///[\\w\\d./_-]+\\.".toRegex()
            return regex.replace(input) { match -> match.value.replace("file:///", "mobile-sdk-file://") }
        }
    }
}
