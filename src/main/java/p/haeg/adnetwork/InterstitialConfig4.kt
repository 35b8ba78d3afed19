/*
 * Parses the "interstitial" ad-network config. After the base parsing, its "urls" object is
 * decoded with Gson into urls, and a default instance is used when json or that key is absent.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

internal class InterstitialConfig4(obj: JSONObject?) : AdNetworkConfig5(obj, "interstitial") {

    lateinit var urls: RefGenericConfigAdNetworksDetails

    override fun parseAll() {
        super.parseAll()
        parseUrls()
    }

    private fun parseUrls() {
        urls =
            json?.optJSONObject("urls")?.let {
                gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
            } ?: RefGenericConfigAdNetworksDetails()
    }
}
