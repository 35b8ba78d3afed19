package com.mibefen.unity.mediation.utils

import android.util.Log

/** The Unity plugins' log; they call it only when the publisher runs on debug. */
object Logger {
    /**
     * Filter logcat on this tag to see the Unity plugins' output.
     */
    private const val TAG = "MibeFen-Unity"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }
}
