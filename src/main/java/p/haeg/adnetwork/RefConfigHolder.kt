/*
 * Picks one ad format's section from a network config JSON at construction and uses Gson to parse
 * its "w_b_r" object into details.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class RefConfigHolder(adMobObj: JSONObject?, adFormat: String) {
    val gson: Gson = GsonBuilder().create()

    /**
     * Stays an empty object when the JSON is null or lacks the format key.
     */
    private var adObject: JSONObject? = JSONObject()

    protected var details: RefGenericConfigAdNetworksDetails? = null

    init {
        adMobObj?.let {
            if (it.has(adFormat)) {
                adObject = it.optJSONObject(adFormat)
            }
        }
        loadDetails()
    }

    fun parseDetails(
    ) {
        // With no "w_b_r" object, details is set to a default instance rather than left null.
        val jsonObject = adObject?.optJSONObject("w_b_r") ?: run {
            details = RefGenericConfigAdNetworksDetails()
            return
        }
        details = gson.fromJson(jsonObject.toString(),
            RefGenericConfigAdNetworksDetails::class.java)
    }

    fun loadDetails() = parseDetails()
}
