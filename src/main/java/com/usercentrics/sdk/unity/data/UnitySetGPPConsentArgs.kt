/*
 * Holds decoded GPP consent arguments and turns the JSON value back into a plain Kotlin value.
 */
package com.usercentrics.sdk.unity.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull

@Serializable
data class UnitySetGPPConsentArgs(
    val sectionName: String,
    val fieldName: String,
    val value: JsonElement,
) {
    /**
     * Tries Boolean, Int, then Double before raw text, so 3000000000 becomes Double 3.0E9, and
     * JSON null becomes the string "null".
     */
    fun resolveValue(): Any =
        when (val json = value) {
            is JsonPrimitive -> json.booleanOrNull
                ?: json.intOrNull
                ?: json.doubleOrNull
                ?: json.content
            else -> json.toString()
        }
}
