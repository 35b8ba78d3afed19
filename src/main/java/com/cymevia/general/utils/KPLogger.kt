package com.cymevia.general.utils

import android.util.Log

/**
 * The core's log: every line goes to logcat under the given tag, or "KPLogger" when none is given.
 */
object KPLogger {
    private const val TAG = "KPLogger"

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun d(msg: String) = d(TAG, msg)

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun e(msg: String) = e(TAG, msg)
}
