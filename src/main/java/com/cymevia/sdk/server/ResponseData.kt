package com.cymevia.sdk.server

/**
 * A raw HTTP answer: its code, its body and the forced-GDPR header when the server sent one.
 */
class ResponseData {
    /**
     * Stays 0 when no answer came back, as onFailed reports.
     */
    var responseCode: Int = 0
    var data: String? = null
    var forceGdprApplies: Int? = null
}
