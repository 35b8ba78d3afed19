/*
 * Parses the banner section of an ad network config. After the base parsing, parseAll reads the
 * "m_obj" object into mediatorObject through Gson, so mediatorObject is unset until parseAll has
 * run.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

internal class BannerMediatorConfig(json: JSONObject?) : AdNetworkConfigParser(json, "banner") {

    lateinit var mediatorObject: RefGenericConfigAdNetworksDetails

    override fun parseAll() {
        super.parseAll()
        parseMediatorObject()
    }

    private fun parseMediatorObject() {
        // A null json or an absent "m_obj" key gives a default instance.
        mediatorObject = json?.optJSONObject("m_obj")?.toString()?.let {
            gson.fromJson(it, RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
