/*
 * Adapts an activity into a no-argument function that returns the WebView that WebUtils finds in
 * that activity, or null.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView

internal class ActivityWebViewSupplier(
    private val activity: Activity?
) : () -> WebView? {

    override fun invoke(): WebView? {
        return WebUtils.findActivityWebView(activity)
    }
}
