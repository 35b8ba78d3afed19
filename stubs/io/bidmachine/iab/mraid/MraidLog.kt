/*
 * Stand-in for the BidMachine SDK's MRAID logger (io.bidmachine.iab.mraid.MraidLog), with the members that
 * MraidWebChromeClient calls: it writes to logcat when the "MraidLog" tag is loggable.
 */
package io.bidmachine.iab.mraid

import android.util.Log

internal object MraidLog {
    private const val TAG = "MraidLog"

    fun isConsoleEnabled(): Boolean = Log.isLoggable(TAG, Log.DEBUG)

    fun isAlertEnabled(): Boolean = Log.isLoggable(TAG, Log.INFO)

    fun log(key: String, message: () -> String) {
        if (isConsoleEnabled()) Log.d(TAG, key + ": " + message())
    }

    fun logAlert(key: String, message: () -> String) {
        if (isAlertEnabled()) Log.i(TAG, key + ": " + message())
    }
}
