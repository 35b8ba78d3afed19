package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

/**
 * AppLovin banner config: the "banner" section's "tag" (the ad's JSON) and "data" (its markup
 * string). A missing entry gives empty details.
 */
class AppLovinBannerAdapter2(json: JSONObject?) : AdConfig(json, "banner") {
    /**
     * Set only in parseAll. Reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var jsonConfig: RefJsonConfigAdNetworksDetails
        private set
    val stringConfig: RefStringConfigAdNetworksDetails get() = data

    override fun parseAll() {
        super.parseAll()
        // The JSON goes through its string form for Gson. A missing "tag" gives empty details.
        jsonConfig = json?.optJSONObject("tag")?.let {
            gson.fromJson(it.toString(), RefJsonConfigAdNetworksDetails::class.java)
        } ?: RefJsonConfigAdNetworksDetails()
    }
}
