/*
 * Serializes every key of a ContentValues into a JSONObject and returns its text, indented by two
 * spaces when pretty is true.
 */
package com.cymevia.sdk.extensions

import android.content.ContentValues
import org.json.JSONObject

fun ContentValues.toJsonString(pretty: Boolean = false): String {
    val jsonObject = JSONObject()
    for (key in keySet()) {
        jsonObject.put(key, get(key))
    }
    return if (pretty) jsonObject.toString(2) else jsonObject.toString()
}
