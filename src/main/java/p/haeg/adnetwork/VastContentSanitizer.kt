/*
 * Strips HTMLResource elements from the ge_vast_content field of a JSON object, and null input
 * gives null.
 */
package p.haeg.adnetwork

import org.json.JSONObject

// Clean <HTMLResource>...</HTMLResource> part from ge_vast_content
internal fun sanitize(jsonObject: JSONObject?): JSONObject? {
    return stripHtmlResources(jsonObject)
}

/**
 * Mutates and returns the same object, and a missing key is written back as an empty string. The
 * lazy match without DOTALL stays within one line, so "a<HTMLResource>x</HTMLResource>b" becomes
 * "ab".
 */
internal fun stripHtmlResources(input: JSONObject?): JSONObject? {
    input?.let {
        return it.put(
            "ge_vast_content",
            Regex("<HTMLResource>.*?</HTMLResource>")
                .replace(it.optString("ge_vast_content", "")) { matchedResult ->
                    matchedResult.value.replace(matchedResult.value, "")
                }
        )
    }
    return null
}
