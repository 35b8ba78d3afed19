package com.cymevia.general.structure

import com.cymevia.general.utils.KPLogger
import org.json.JSONObject

/**
 * The waterfall answer: the URL of the ad page to show, or none when there is no fill.
 */
class ContentData {
    var url: String? = null
        private set

    val isEmpty: Boolean
        get() = url.isNullOrEmpty()

    fun decodeResponse(response: String?) {
        try {
            // A null response returns early with url unchanged. Bad JSON is logged and keeps url.
            // A missing url gives "" and a missing data gives null, both counted as isEmpty.
            url = JSONObject(response ?: return).optJSONObject("data")?.optString("url")
        } catch (e: Exception) {
            KPLogger.e("ContentData", "Failed to decode waterfall: ${e.message}")
        }
    }
}
