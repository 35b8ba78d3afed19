package p.haeg.adnetwork

import android.util.Log

/** The SDK's log: errors, exceptions, messages and warnings under one tag. */
object ErrorLogger {
    private const val TAG = "MibeFen"

    @JvmStatic
    fun log(message: String?) {
        // A null message is logged as an empty line.
        Log.d(TAG, message ?: "")
    }

    @JvmStatic
    fun log(throwable: Throwable?) {
        Log.e(TAG, throwable?.message ?: "", throwable)
    }

    /**
     * logException and logError only forward to log(Throwable), at error level.
     */
    @JvmStatic
    fun logException(throwable: Throwable?) = log(throwable)

    @JvmStatic
    fun logError(throwable: Throwable?) = log(throwable)

    @JvmStatic
    fun logMessage(message: String?) {
        Log.i(TAG, message ?: "")
    }

    @JvmStatic
    fun logWarning(message: String?) {
        Log.w(TAG, message ?: "")
    }
}

/** Logs this throwable through ErrorLogger. */
fun Throwable.logE() = ErrorLogger.log(this)
