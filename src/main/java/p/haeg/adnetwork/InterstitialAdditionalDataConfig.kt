/*
 * Parses the "interstitial" section through AdNetworkConfigParser, then maps two extra blocks with
 * Gson. Additional data comes from "a_data", and content data from "c_data" nested inside that
 * block. Both lateinit fields are set only in parseAll, so reading either one before parseAll
 * throws.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

class InterstitialAdditionalDataConfig(obj: JSONObject?) : AdNetworkConfigParser(obj, AD_TYPE_KEY) {

    lateinit var additionalData: RefStringConfigAdNetworksDetails
    lateinit var contentData: RefStringConfigAdNetworksDetails

    override fun parseAll() {
        super.parseAll()
        loadAdditionalData()
    }

    private fun loadAdditionalData() {
        // This local shadows the parser's json property, so c_data below is looked up inside the
        // a_data object, not beside it.
        val json = json?.optJSONObject(ID)
        // A missing block gives a default-constructed details object, so both fields are always
        // set once parseAll finishes.
        additionalData = json?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
        contentData = json?.optJSONObject(CONTENT_ID)?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
    }

    private companion object {
        private const val AD_TYPE_KEY = "interstitial"
        private const val ID = "a_data"
        private const val CONTENT_ID = "c_data"
    }
}
