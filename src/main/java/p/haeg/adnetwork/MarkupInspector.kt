package p.haeg.adnetwork

/** Looks at an ad's markup as it arrives, before any decoding, and logs the form it came in. */
internal object MarkupInspector {

    fun inspect(markup: String?) {
        // Null and empty markup are skipped, so nothing is logged for them.
        if (markup.isNullOrEmpty()) return
        ErrorLogger.log("Markup received: ${if (AppUtils.isBase64(markup)) "Base64" else "plain"}, ${markup.length} chars")
    }
}
