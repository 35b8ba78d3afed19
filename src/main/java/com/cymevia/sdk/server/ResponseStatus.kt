package com.cymevia.sdk.server

import org.json.JSONObject

/**
 * The status of a JSON answer body, {"status":"ok"} or {"status":"error","message":"..."}. A
 * missing or unreadable body is not successful.
 */
class ResponseStatus(body: String?) {
    var status: String? = null
        private set

    init {
        try {
            // A null body parses as empty text, which throws and leaves status null.
            val json = JSONObject(body ?: "")
            // optString gives "" for a missing status, which is not "ok".
            status = json.optString("status")
        } catch (ignored: Exception) {
        }
    }

    val isSuccessful: Boolean
        get() = "ok" == status
}
