package p.haeg.adnetwork

/**
 * Reports SDK events and errors. Each report is logged; an enabled one is also sent to the report
 * endpoint as an AdParams typed with its code (a copy of the ad's params when the extra is one, with
 * the message as its name and the extra's text as its extra info). Crashes and SDK exceptions, which
 * CrashReporter already sends once per new stack, are always on; the other codes in debug mode.
 */
object ErrorReporter {
    /**
     * These codes are sent even outside debug mode.
     */
    private val alwaysEnabled = setOf(ErrorCode.SDK_EXCEPTION, ErrorCode.SDK_CRASH, ErrorCode.APP_CRASH)

    @JvmStatic
    fun isEnabled(errorCode: ErrorCode): Boolean = MibeFenInternal.isDebugMode || errorCode in alwaysEnabled

    @JvmStatic
    @JvmOverloads
    fun report(errorCode: ErrorCode, message: String? = null, extra: Any? = null, data: String? = null) {
        // Logged even when the code is disabled. Null parts are dropped, for example "SDK_CRASH |
        // boom".
        ErrorLogger.logMessage(listOfNotNull(errorCode.name, message, extra?.toString(), data).joinToString(" | "))
        if (!isEnabled(errorCode)) return
        val adParams = extra as? AdParams
        // An extra that is not AdParams starts the report from empty params.
        val params = adParams?.let { AdParams(it, it.additionalData) } ?: AdParams("", null)
        params.type = errorCode.name.lowercase()
        params.name = message
        params.errorCode = errorCode
        params.extraInfo = if (adParams != null) adParams.extraInfo else extra?.toString()
        // As ReportRequest.logEntityTooLarge sends its event: the result is ignored.
        AdRequestManager.getInstance().submit(AdReportRequest(params, AdActivity2::class.java) { _, _, _ -> })
    }

    /**
     * data is "key tag" trimmed, so an empty tag leaves just the key.
     */
    @JvmStatic
    fun send(key: String, errorCode: ErrorCode, message: String, tag: String, extra: Any?) =
        report(errorCode, message, extra, "$key $tag".trim())
}
