/*
 * Rewarded ad-network config that, after the base parsing, reads the JSON "urls" object into
 * RefGenericConfigAdNetworksDetails through gson.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class RewardedConfig4(json: JSONObject?) : AdNetworkConfig5(json, "rewarded") {

    lateinit var urls: RefGenericConfigAdNetworksDetails

    override fun parseAll() {
        super.parseAll()
        parseUrls()
    }

    private fun parseUrls() {
        // A missing json or "urls" entry yields a default instance, so urls is set once parseAll
        // runs. Reading it earlier throws.
        urls = this.json?.optJSONObject("urls")?.toString()?.let { gson.fromJson(it, RefGenericConfigAdNetworksDetails::class.java) }
            ?: run {
                RefGenericConfigAdNetworksDetails()
            }
    }
}
