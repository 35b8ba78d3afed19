package com.cymevia.general.utils

import org.json.JSONObject

/**
 * The "data" object of the init answer: the app's properties as the server set them.
 */
class PropertiesObj(json: JSONObject?) {
    /**
     * A null json or a missing key gives the defaults: debugging off and an empty link.
     */
    val shouldEnableChromeDebug: Boolean = json?.optBoolean("shouldEnableChromeDebug", false) ?: false
    val rtbBidderHtmlLink: String = json?.optString("rtbBidderHtmlLink", "") ?: ""
    /** The ad style; AssetUtil parses it after init. */
    val style: JSONObject? = json?.optJSONObject("style")
}
