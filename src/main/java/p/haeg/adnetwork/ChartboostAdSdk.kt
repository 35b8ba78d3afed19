package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Chartboost config for one ad format: "obj" (config), "wv" (the web view), "data" (the markup
 * reference) and "lp" (the landing page). A missing entry gives empty details.
 */
open class ChartboostAdSdk(json: JSONObject?, adFormat: String) : AdConfig(json, adFormat) {
    lateinit var landingDetails: RefStringConfigAdNetworksDetails
        private set
    /**
     * These read the base fields on each access, so they follow any later parse.
     */
    val config: RefGenericConfigAdNetworksDetails get() = obj
    val webViewDetails: RefGenericConfigAdNetworksDetails get() = wv
    val refDetails: RefStringConfigAdNetworksDetails get() = data

    override fun parseAll() {
        super.parseAll()
        // This is set after the base parse. A missing "lp" entry gives empty details.
        landingDetails = json?.optJSONObject("lp")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
    }
}
