/*
 * Extends the base ad config with two more sections that Gson reads from the JSON. parseAll runs
 * the base parsing first and then sets both lateinit fields.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class AdNetworkConfig8(obj: JSONObject?, adFormat: String?) : AdConfig(obj, adFormat) {
    /**
     * Set by parseAll; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var playerPoller: RefDynamicPollerConfigAdNetworksDetails
    lateinit var levelPlayAdapter: RefGenericConfigAdNetworksDetails

    override fun parseAll() {
        super.parseAll()
        parsePlayerPoller()
        parseLevelPlayAdapter()
    }

    fun parseLevelPlayAdapter() {
        // A missing "lp_adap" key, a value that is not an object, or a null json all fall back to
        // a default-constructed instance, so this field is always set after the call.
        // parsePlayerPoller works the same way for "mp_pol".
        val lpAdapterJson = json?.optJSONObject("lp_adap")
        levelPlayAdapter = lpAdapterJson?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails()
    }

    fun parsePlayerPoller() {
        val mpPollerJson = json?.optJSONObject("mp_pol")
        playerPoller = mpPollerJson?.let { gson.fromJson(it.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java) }
            ?: RefDynamicPollerConfigAdNetworksDetails()
    }

}
