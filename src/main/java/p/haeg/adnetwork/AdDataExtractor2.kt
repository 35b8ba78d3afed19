package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Finds an ad's JSON data in an ad object: the first JSON object (or JSON text), within the depth,
 * holding at least `min` of the keys (all of them when `min` is not a number).
 */
object AdDataExtractor2 {
    @JvmStatic
    fun extractJson(dataRef: ReflectionId, obj: Any?, min: String?, keys: List<String>?, md: Int?): JSONObject? {
        if (obj == null || keys.isNullOrEmpty()) return null
        // A null or non-numeric min means every key must be present. For example, min "2" with
        // keys a, b and c accepts an object holding any two.
        val needed = min?.toIntOrNull() ?: keys.size
        fun hits(json: JSONObject) = keys.count { json.has(it) } >= needed
        // A string counts only if it starts with "{" after leading spaces and parses. A null depth
        // searches at depth zero.
        val found = ReflectionHelper.search(obj, md ?: 0) { node ->
            (node is JSONObject && hits(node)) || (node is String && node.trimStart().startsWith("{") && asJson(node)?.let(::hits) == true)
        }?.first ?: return null
        // A matching string is parsed a second time to return it as an object.
        return found as? JSONObject ?: asJson(found as String)
    }

    @JvmStatic
    fun extract(dataRef: ReflectionId, obj: Any?, min: String?, keys: List<String>?, md: Int?) = extractJson(dataRef, obj, min, keys, md)

    @JvmStatic
    fun extractJsonObject(dataRef: ReflectionId, obj: Any?, min: String?, keys: List<String>?, md: Int?) = extractJson(dataRef, obj, min, keys, md)

    private fun asJson(text: String): JSONObject? = try { JSONObject(text) } catch (e: Exception) { null }
}
