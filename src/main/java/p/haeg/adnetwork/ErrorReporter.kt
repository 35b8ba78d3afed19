package p.haeg.adnetwork

/**
 * Reports SDK events and errors. Each report is logged; the optional extra (ad params or other
 * content) is logged with it. Codes beyond the always-on ones are enabled in debug mode.
 */
object ErrorReporter {
    @JvmStatic
    fun isEnabled(errorCode: ErrorCode): Boolean = MibeFenInternal.isDebugMode

    @JvmStatic
    @JvmOverloads
    fun report(errorCode: ErrorCode, message: String? = null, extra: Any? = null, data: String? = null) {
        ErrorLogger.logMessage(listOfNotNull(errorCode.name, message, extra?.toString(), data).joinToString(" | "))
    }

    @JvmStatic
    fun send(key: String, errorCode: ErrorCode, message: String, tag: String, extra: Any?) =
        report(errorCode, message, extra, "$key $tag".trim())
}
