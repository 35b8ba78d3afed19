/*
 * Bundles a mediated ad's SDK, ad object, listeners and unit id; webView and adFormat sit in the
 * body, so equals, copy and toString ignore them.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.mibefen.sdk.engine.listeners.AHListener

data class MediationParams(
    val mediation: AdSdk,
    var adObject: Any,
    val inAppBidding: InAppBidding?,
    val adListener: Any?,
    val publisherEvents: AHListener?,
    val mediationUnitId: String?,
) {
    var webView: WebViewHolder? = null
    var adFormat: AdFormat? = null
}
