/*
 * Extends the interstitial format config with two web view settings. After the base parsing, it
 * reads "wv_dpc" from genericConfig into dynamic poller details and "wv_obj" into generic details
 * using Gson, with empty defaults when a key is absent.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

internal class InterstitialConfig6(obj: JSONObject?) : AdFormatConfig(obj, "interstitial") {
    /**
     * lateinit, so reading it before parseConfigs has run throws.
     */
    lateinit var webViewDynamicPoller: RefDynamicPollerConfigAdNetworksDetails
    lateinit var webView: RefGenericConfigAdNetworksDetails

    override fun parseConfigs() {
        super.parseConfigs()
        parseWebViewDynamicPoller()
        parseWebView()
    }

    private fun parseWebView() {
        webView = genericConfig?.optJSONObject("wv_obj")?.let {
            gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: RefGenericConfigAdNetworksDetails()
    }

    private fun parseWebViewDynamicPoller() {
        webViewDynamicPoller = genericConfig?.optJSONObject("wv_dpc")?.let {
            gson.fromJson(
                it.toString(),
                RefDynamicPollerConfigAdNetworksDetails::class.java
            )
        } ?: RefDynamicPollerConfigAdNetworksDetails()
    }
}
