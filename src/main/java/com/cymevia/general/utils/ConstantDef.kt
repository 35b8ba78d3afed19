package com.cymevia.general.utils

import android.webkit.WebView

/**
 * Build-wide switches. isMultiEnv lets a test build point the SDK at the environment URLs stored by
 * TestUtils (plain http included); isTestApp lets it override the waterfall URL.
 */
object ConstantDef {
    @JvmField
    var isMultiEnv: Boolean = false

    @JvmField
    var isTestApp: Boolean = false

    /**
     * Turns WebView debugging on when the server asks for it in the init answer.
     */
    @JvmStatic
    fun setDGM(enable: Boolean) {
        try {
            // A failure to reach the WebView is logged, never thrown, so the caller goes on either
            // way.
            WebView.setWebContentsDebuggingEnabled(enable)
        } catch (e: Exception) {
            KPLogger.e("setDGM failed: ${e.message}")
        }
    }
}
