/*
 * Takes the part of a config JSON stored under an ad format key and turns its "obj", "data" and
 * "wv" objects into typed details with Gson. All parsing happens once, at construction, and the
 * read-only getters expose the results.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdConfigParser(obj: JSONObject?, adFormat: String?) : PlayerConfigMap(obj, adFormat) {

    private lateinit var obj: RefGenericConfigAdNetworksDetails
    private lateinit var data: RefStringConfigAdNetworksDetails
    private lateinit var wv: RefGenericConfigAdNetworksDetails

    private val gson = GsonBuilder().create()

    /**
     * Starts as an empty object, so a null obj or a missing format key makes every parse step fall
     * back to its default details.
     */
    private var json: JSONObject? = JSONObject()

    init {
        if (obj != null) {
            // optJSONObject gives null when the value is not an object; the safe calls in each
            // parse step then choose the defaults.
            if (obj.has(adFormat)) json = obj.optJSONObject(adFormat)
        }

        // Must run after json is chosen, because every parse step reads it.
        parseAll()
    }

    val objConfig get() = obj
    val dataConfig get() = data
    val webViewConfig get() = wv


    private fun parseData() {
        data = json?.optJSONObject("data")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
    }

    private fun parseObj() {
        obj = json?.optJSONObject("obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    private fun parseAll() {
        parseObj()
        parseData()
        parseWebView()
    }

    private fun parseWebView() {
        wv = json?.optJSONObject("wv")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
