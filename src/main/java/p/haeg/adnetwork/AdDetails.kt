package p.haeg.adnetwork

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Base of the AppLovin format configs: details is the format's section of the network JSON, from
 * which "obj" (the ad base object), "tag" (the response JSON), "html" and "mbd" (the MAX bidding response) are parsed. A missing
 * section or key gives empty defaults.
 */
open class AdDetails(json: JSONObject?, adFormat: String) : PlayerConfigMap(json, adFormat) {

    @JvmField
    val gson: Gson = GsonBuilder().create()

    /**
     * The format's section, or an empty object when the JSON or the section is missing, so the
     * parsing below never meets null.
     */
    @JvmField
    var details: JSONObject = json?.optJSONObject(adFormat) ?: JSONObject()

    lateinit var adBaseDetails: RefGenericConfigAdNetworksDetails
    lateinit var responseDetails: RefJsonConfigAdNetworksDetails
    lateinit var htmlDetails: RefStringConfigAdNetworksDetails
    lateinit var maxBiddingData: RefGenericConfigAdNetworksDetails

    /**
     * This runs in the base's init, before any subclass property is set, so an override of loadAll
     * must not read subclass state.
     */
    init {
        loadAll()
    }

    open fun loadAll() {
        // Each entry that is absent or not a JSON object falls back to an empty details instance,
        // so no lateinit is left unset.
        adBaseDetails = details.optJSONObject("obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
        responseDetails = details.optJSONObject("tag")?.let {
            gson.fromJson(it.toString(), RefJsonConfigAdNetworksDetails::class.java)
        } ?: RefJsonConfigAdNetworksDetails()
        htmlDetails = details.optJSONObject("html")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
        maxBiddingData = details.optJSONObject("mbd")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
