package com.cymevia.sdk.omid

import android.webkit.WebView

/**
 * Open Measurement for ads shown in a WebView: one session per WebView.
 */
interface OMService {
    /**
     * The caller holds the session; IntrstWrapper finishes it before destroying the WebView.
     */
    fun createSession(webView: WebView): OMSessionAdapter
}
