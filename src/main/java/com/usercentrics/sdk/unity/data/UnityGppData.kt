/*
 * Converts SDK GPP data into a serializable copy, turning each untyped field value in every
 * section into a JsonElement while keeping the string and the list as they are.
 */
package com.usercentrics.sdk.unity.data

import com.usercentrics.sdk.services.gpp.GppData
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class UnityGppData(
    val gppString: String,
    val applicableSections: List<Int>,
    val sections: Map<String, Map<String, JsonElement>>,
) {
    /**
     * Builds the copy directly from the SDK object.
     */
    constructor(gppData: GppData) : this(
        gppString = gppData.gppString,
        applicableSections = gppData.applicableSections,
        sections = convertSections(gppData.sections),
    )

    companion object {
        // Copies outer and inner keys unchanged and converts only leaf values, so an empty map or
        // section stays empty.
        private fun convertSections(
            sections: Map<String, Map<String, Any?>>,
        ): Map<String, Map<String, JsonElement>> =
            sections.mapValues { (_, section) ->
                section.mapValues { (_, value) -> value.toJsonElement() }
            }

        // Only Int, Long and Double stay numeric; any other type is written as its string form
        private fun Any?.toJsonElement(): JsonElement =
            when (this) {
                // Null becomes JSON null, not the text "null".
                null -> JsonNull
                is Boolean -> JsonPrimitive(this)
                is Int -> JsonPrimitive(this)
                is Long -> JsonPrimitive(this)
                is Double -> JsonPrimitive(this)
                is String -> JsonPrimitive(this)
                else -> JsonPrimitive(toString())
            }
    }
}
