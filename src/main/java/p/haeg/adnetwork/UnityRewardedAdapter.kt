package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Unity rewarded config, from the "rewarded" section: "obj" (the collector) and the "cid" and
 * "tag" strings. A missing entry gives empty details.
 */
class UnityRewardedAdapter(json: JSONObject?) : AdConfig(json, "rewarded") {
    /**
     * Set only in parseAll; reading it before parseAll has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var creativeIdConfig: RefStringConfigAdNetworksDetails
        private set
    lateinit var tagConfig: RefStringConfigAdNetworksDetails
        private set
    val collectorConfig: RefGenericConfigAdNetworksDetails get() = obj

    override fun parseAll() {
        super.parseAll()
        creativeIdConfig = parseString("cid")
        tagConfig = parseString("tag")
    }

    /**
     * A null json, a missing key or a value that is not an object all give empty details, never
     * null.
     */
    private fun parseString(key: String): RefStringConfigAdNetworksDetails =
        json?.optJSONObject(key)?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
}
