/*
 * Extends the native details configuration with two more sections read from the JSON: "j_data"
 * into jsonData and "l_page" into landingPage. Both are filled inside parseAll, after the base
 * parse. Because they are lateinit, reading either one before parseAll has run throws.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

class NativeDetailsConfig(json: JSONObject?) :
    AdNetworkConfig5(json, "native") {
    lateinit var landingPage: RefStringConfigAdNetworksDetails
    lateinit var jsonData: RefJsonConfigAdNetworksDetails // j_data

    override fun parseAll() {
        super.parseAll()
        loadJsonData()
        loadLandingPage()
    }

    private fun loadJsonData() {
        val jsonObject = json
        val jArray = jsonObject?.optJSONObject("j_data")
        // If the JSON is missing, the "j_data" object is missing, or gson returns null, an empty
        // default instance is used instead. After this runs, jsonData is never left unset.
        this.jsonData = (if (jsonObject != null && jArray != null)
            gson.fromJson(
                jArray.toString(),
                RefJsonConfigAdNetworksDetails::class.java
            ) else null)
                ?: RefJsonConfigAdNetworksDetails()
    }

    private fun loadLandingPage() {
        val jsonObject = json
        val jArray = jsonObject?.optJSONObject("l_page")
        // The same fallback applies to "l_page", so landingPage always holds an instance after
        // parsing.
        this.landingPage = (if (jsonObject != null && jArray != null)
            gson.fromJson(
                jArray.toString(),
                RefStringConfigAdNetworksDetails::class.java
            ) else null)
                ?: RefStringConfigAdNetworksDetails()
    }

}
