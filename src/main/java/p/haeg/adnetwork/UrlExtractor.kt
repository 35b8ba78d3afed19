package p.haeg.adnetwork

import B5.N_2
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Finds the URLs an ad carries: in its own text, or in the strings of its fields within the
 * depth.
 */
internal object UrlExtractor {
    private val urlPattern = Regex("https?://[^\\s\"'<>\\\\]+")

    fun getUrlsOrEmpty(from: Any?, depth: Int?): List<String> {
        // A null depth searches the object's fields at depth 0.
        val texts = when (from) {
            null -> emptyList()
            is String -> listOf(from)
            else -> ReflectionHelper.getObjectsOrEmpty(String::class.java, from, depth ?: 0)
        }
        // Duplicates are kept here; extract turns the list into a set.
        return texts.flatMap { text -> urlPattern.findAll(text).map { it.value }.toList() }
    }

    /**
     * Searches off the main thread and hands the URLs found to [onUrls] on the main thread; null
     * when there are none.
     */
    fun extract(from: Any?, depth: Int?, onUrls: (Set<String>?) -> Unit) {
        CoroutineScopes.scope.launch(N_2.a()) {
            val urls = getUrlsOrEmpty(from, depth).toSet()
            withContext(N_2.c()) { onUrls(urls.ifEmpty { null }) }
        }
    }
}
