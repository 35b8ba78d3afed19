/*
 * Picks the JSON section keyed by the ad format and maps its "obj" and "data" sub-objects into
 * Gson models. Each model falls back to a default-constructed one when its section is missing.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfigHolder(
    obj: JSONObject?,
    adFormat: String?
) : PlayerConfigMap(obj, adFormat) {

    val gson: Gson = GsonBuilder().create()

    var genericConfig : JSONObject? = JSONObject()
    lateinit var obj: RefGenericConfigAdNetworksDetails
    lateinit var data: RefStringConfigAdNetworksDetails

    /**
     * Here obj is the constructor's JSONObject, not the property. gson must stay declared above
     * this block because the parsers run during construction. When the format key is absent,
     * genericConfig becomes null and both models fall back to defaults.
     */
    init {
        genericConfig = obj?.takeIf { it.has(adFormat) }?.optJSONObject(adFormat)
        parseConfigs()
    }

    open fun parseConfigs() {
        parseGenericConfig()
        parseStringConfig()
    }

    private fun parseStringConfig() {
        val jsonString = genericConfig?.optJSONObject("data")?.toString()
        data = jsonString?.let {
            gson.fromJson(it, RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
    }

    private fun parseGenericConfig() {
        val jsonString = genericConfig?.optJSONObject("obj")?.toString()
        obj = jsonString?.let {
            gson.fromJson(it, RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
