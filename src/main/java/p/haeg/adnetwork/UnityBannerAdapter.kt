package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Unity banner config, from the "banner" section: "data", "wv" (the view), "obj", and the "cid"
 * and "tag" strings. A missing entry gives empty details.
 */
class UnityBannerAdapter(json: JSONObject?) : AdConfig(json, "banner") {
    lateinit var cidDetails: RefStringConfigAdNetworksDetails
        private set
    lateinit var tagDetails: RefStringConfigAdNetworksDetails
        private set
    val dataConfig: RefStringConfigAdNetworksDetails get() = data
    val viewConfig: RefGenericConfigAdNetworksDetails get() = wv
    val objectDetails: RefGenericConfigAdNetworksDetails get() = obj

    /**
     * super.parseAll runs first. cid and tag are set only here, so reading them before parseAll
     * throws.
     */
    override fun parseAll() {
        super.parseAll()
        cidDetails = parseString("cid")
        tagDetails = parseString("tag")
    }

    /**
     * An entry that is absent or not an object gives empty details, never null.
     */
    private fun parseString(key: String): RefStringConfigAdNetworksDetails =
        json?.optJSONObject(key)?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
}
