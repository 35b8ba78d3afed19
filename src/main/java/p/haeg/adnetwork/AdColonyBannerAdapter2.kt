package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

/**
 * AdColony banner config: the "banner" section's "obj" (the banner object) and "tag" (its JSON).
 * A missing entry gives empty details.
 */
class AdColonyBannerAdapter2(json: JSONObject?) : AdConfig(json, "banner") {
    /**
     * Set only by parseAll, so reading it before parseAll has run throws.
     */
    lateinit var bannerJsonConfig: RefJsonConfigAdNetworksDetails
        private set
    val bannerObjectConfig: RefGenericConfigAdNetworksDetails get() = obj

    override fun parseAll() {
        super.parseAll()
        // A missing or non-object "tag" gives empty details rather than null.
        bannerJsonConfig = json?.optJSONObject("tag")?.let {
            gson.fromJson(it.toString(), RefJsonConfigAdNetworksDetails::class.java)
        } ?: RefJsonConfigAdNetworksDetails()
    }
}
