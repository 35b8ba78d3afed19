/*
 * Reads four landing-page settings for native ads from the JSON handled by the parent parser.
 * parseAll runs the parent's parsing and then each private parser. Each one decodes a single keyed
 * object with Gson, or stores a default-constructed object when the JSON or the key is missing.
 * After parseAll every field holds a value; before it, reading one throws
 * UninitializedPropertyAccessException.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

internal class NativeLandingPageConfig(obj: JSONObject?) : AdNetworkConfigParser(obj, "native") {

    override fun parseAll() {
        super.parseAll()
        parseLandingPageByCallToAction()
        parseLandingPageByDescription()
        parseAlternativeLandingPage()
        parseLandingPageData()
    }

    private fun parseAlternativeLandingPage() {
        // Key a_l_page; the other parsers read l_page, l_dpage and l_d the same way.
        alternativeLandingPage = json?.optJSONObject("a_l_page")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    private fun parseLandingPageByCallToAction() {
        landingPageByCallToAction = json?.optJSONObject("l_page")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    private fun parseLandingPageByDescription() {
        landingPageByDescription = json?.optJSONObject("l_dpage")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    private fun parseLandingPageData() {
        landingPageData = json?.optJSONObject("l_d")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    lateinit var landingPageData: RefGenericConfigAdNetworksDetails
    lateinit var landingPageByDescription: RefGenericConfigAdNetworksDetails
    lateinit var landingPageByCallToAction: RefGenericConfigAdNetworksDetails
    lateinit var alternativeLandingPage: RefGenericConfigAdNetworksDetails
}
