/*
 * Helpers for walking org.json trees, running blocks with logged failures and conditionally
 * URL-decoding strings. Also holds a coroutine exception handler and small list builders.
 * findParentOfKey and findValueByKey both search depth-first in key iteration order.
 */
package p.haeg.adnetwork

import java.net.URLDecoder
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import org.json.JSONArray
import org.json.JSONObject

internal object JsonUtils2 {

    /**
     * Discards every exception without logging, unlike runCatchingLogged.
     */
    val exceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Do nothing
        }
    }
    /**
     * Checks the current level first, then recurses into child objects and into the JSONObject
     * elements of arrays. Nested arrays inside arrays are not searched. The cast to T is unchecked
     * because of erasure, so a type mismatch surfaces where the caller uses the value.
     */
    fun <T> findValueByKey(jsonObject: JSONObject?, targetKey: String): T? {
        if (jsonObject == null || targetKey.isEmpty()) return null

        if (jsonObject.has(targetKey)) {
            // A key present at this level is returned without looking deeper, even when its value
            // is JSONObject.NULL.
            return jsonObject.get(targetKey) as? T
        }

        jsonObject.keys().forEach { key ->
            jsonObject.get(key).let { value ->
                when (value) {
                    is JSONObject -> findValueByKey<T>(value, targetKey)?.let { return it }
                    is JSONArray -> {
                        for (i in 0 until value.length()) {
                            value.get(i).let { arrayElement ->
                                if (arrayElement is JSONObject) {
                                    findValueByKey<T>(arrayElement, targetKey)?.let { return it }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    fun toStringList(strData: String): List<String> {
        return listOf(strData)
    }

    fun toStringListOf(vararg listOfStrings: String): List<String> {
        return listOf(*listOfStrings)
    }

    /**
     * Returns the object one level above the first child object that has targetKey; arrays are not
     * searched. For example, given the "media" object {"x":{"contentType":...}}, it returns the
     * "media" object itself. A key sitting directly on the object passed in is not matched.
     */
    fun findParentOfKey(jsonObject: JSONObject?, targetKey: String?): JSONObject? {
        if (jsonObject == null || targetKey == null) return null

        jsonObject.keys().forEach { key ->
            jsonObject.get(key).let { value ->
                if (value is JSONObject) {
                    if (value.has(targetKey)) return jsonObject
                    findParentOfKey(value, targetKey)?.let { return it }
                }
            }
        }
        return null
    }

    /**
     * A null result means either a logged failure or a block that returned null; callers cannot
     * tell the two apart.
     */
    fun <R> runCatchingLogged(block: () -> R): R? =
        runCatching { block() }
            .onFailure { ErrorLogger.log(it) }
            .getOrNull()

    /**
     * Plus signs become %2B before decoding so that they survive as literal '+' rather than
     * spaces. For example, "a+b%20c" gives "a+b c". On a decode error the input is returned
     * unchanged.
     */
    fun decodeUrlIfEncoded(value: String?): String? {
        if (value == null) return null
        return if (value.contains('%') || value.contains('+')) {
            try {
                val normalized = value.replace("+", "%2B")
                URLDecoder.decode(normalized, "UTF-8")
            } catch (e: Exception) {
                ErrorLogger.log(e)
                value
            }
        } else value
    }
}
