/*
 * Exception carrying a numeric code and a message; internal code can build it from a Type entry,
 * which pairs a message with one of the companion's code constants.
 */
package com.cymevia.sdk

class KPError(val code: Int, override val message: String) : Exception(message) {

    /**
     * loadFailed and loadFailedBadResponse share the message "Load failed", so only the code tells
     * them apart; both fields are vars, so a change to an entry affects every KPError built from
     * it afterwards.
     */
    internal enum class Type(var message: String, var code: Int) {
        general("General error", GENERAL_ERROR),
        network("Network error", NETWORK_ERROR),
        loadFailed("Load failed", LOAD_ERROR),
        loadFailedBadResponse("Load failed", LOAD_FAILED_BAD_RESPONSE),
        loadFailedWebViewInit("Failed to init WebView", LOAD_FAILED_WEB_VIEW_INIT),
        noOffer("No offers", NO_FILL),
        showFailed("Show failed", SHOW_ERROR),
        newerLoadRequest("A newer load request is processed", NEWER_LOAD_REQUEST),
        instanceAlreadyLoading("Instance already loading", INSTANCE_ALREADY_LOADING)
    }

    companion object {
        const val GENERAL_ERROR = 100

        const val NETWORK_ERROR = 101

        const val SDK_INIT_ERROR_CODE = 1000

        // Load error
        const val LOAD_ERROR = 10400

        // Bad response
        const val LOAD_FAILED_BAD_RESPONSE = 10403

        // Web View init Error
        const val LOAD_FAILED_WEB_VIEW_INIT = 10405

        // Show error
        const val SHOW_ERROR = 10500

        // No fill
        const val NO_FILL = 10404

        const val NEWER_LOAD_REQUEST = 10414
        const val INSTANCE_ALREADY_LOADING = 10415

        // Bid win not confirmed
        const val BID_WIN_NOT_CONFIRMED = 10415

        // Bid expired
        const val BID_EXPIRED = 10416

        // Bid is closed
        const val BID_CLOSED = 10417
    }

    /**
     * Copies the entry's current code and message; noOffer, for example, gives code 10404 and
     * message "No offers".
     */
    internal constructor(errType: Type) : this(errType.code, errType.message)
    /**
     * The noOffer example renders as "code::10404 message::No offers".
     */
    override fun toString(): String {
        return "code::$code message::$message"
    }
}
