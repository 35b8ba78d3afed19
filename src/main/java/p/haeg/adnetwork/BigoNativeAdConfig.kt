package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Bigo native config, from the "native" section: "data" (the images), "v_data" (the VAST XML),
 * "lp" (the landing page object) and the landing pages found by call to action ("lp_cta"), by
 * description ("lp_desc") or else ("lp_alt"). A missing entry gives empty details.
 */
class BigoNativeAdConfig(json: JSONObject?) : AdConfig(json, "native") {
    /**
     * These fields are set in parseAll. Reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vastXml: RefGenericConfigAdNetworksDetails
        private set
    lateinit var landingPageObj: RefGenericConfigAdNetworksDetails
        private set
    lateinit var landingPageByCallToAction: RefGenericConfigAdNetworksDetails
        private set
    lateinit var landingPageByDescription: RefGenericConfigAdNetworksDetails
        private set
    lateinit var alternativeLandingPage: RefGenericConfigAdNetworksDetails
        private set

    override fun parseAll() {
        // The base entries are parsed first, then this format's own entries.
        super.parseAll()
        vastXml = parseGeneric("v_data")
        landingPageObj = parseGeneric("lp")
        landingPageByCallToAction = parseGeneric("lp_cta")
        landingPageByDescription = parseGeneric("lp_desc")
        alternativeLandingPage = parseGeneric("lp_alt")
    }

    private fun parseGeneric(key: String): RefGenericConfigAdNetworksDetails =
        json?.optJSONObject(key)?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
}
