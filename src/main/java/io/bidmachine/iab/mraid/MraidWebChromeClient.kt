/*
 * Routes JavaScript console output and dialogs from an MRAID web view into MraidLog instead of
 * showing them to the user. Console messages are logged with their source and line when console
 * logging is on. Messages carrying an alert marker are also logged as alerts. Alert, confirm and
 * prompt dialogs are logged and then confirmed at once, so page scripts never wait on user input.
 */
package io.bidmachine.iab.mraid

import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebView
import io.bidmachine.rendering.utils.VisitedHistoryChromeClient

internal class MraidWebChromeClient : VisitedHistoryChromeClient() {

    /**
     * Confirms the dialog with its positive answer and returns true, so the WebView treats the
     * dialog as handled and shows no native one.
     */
    private fun confirmJsResult(result: JsResult): Boolean {
        result.confirm()
        return true
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // A null message or null text returns false and leaves default handling in place; every
        // other message returns true and is consumed.
        return if (consoleMessage?.message() == null) {
            false
        } else {
            if (MraidLog.isConsoleEnabled()) {
                consoleMessage.message().also { message ->
                    if (!message.contains(
                            "Uncaught ReferenceError")) {
                        val sourceId: String? = consoleMessage.sourceId()
                        // Produces text such as "msg at page.js:12", dropping the " at" part when
                        // sourceId is null or empty.
                        MraidLog.log("JS console") {
                            (consoleMessage.message() + if (sourceId != null && sourceId.isNotEmpty()) " at " + sourceId else "") + ":" + consoleMessage.lineNumber()
                        }
                    }

                }
            }
            // This check runs whether or not console logging is enabled. Every occurrence of the
            // marker plus colon is removed from the logged text.
            if (MraidLog.isAlertEnabled() && consoleMessage.message().contains("AppodealAlert")) {
                MraidLog.logAlert("Acme") {
                    consoleMessage.message().replace("AppodealAlert:",
                        "")
                }
            }
            true
        }
    }

    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult
    ): Boolean {
        MraidLog.log("JS alert", { message.toString() })
        return confirmJsResult(result)
    }

    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult
    ): Boolean {
        MraidLog.log("JS confirm", { message.toString() })
        return confirmJsResult(result)
    }

    override fun onJsPrompt(
        view: WebView?,
        url: String?,
        message: String?,
        defaultValue: String?,
        result: JsPromptResult
    ): Boolean {
        MraidLog.log("JS prompt", { message.toString() })
        return confirmJsResult(result)
    }

}
