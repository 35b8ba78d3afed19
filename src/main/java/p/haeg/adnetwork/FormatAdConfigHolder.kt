/*
 * Extends the base ad config parsing with two optional nested objects, "obj" and "m_obj", each
 * deserialised by gson into RefGenericConfigAdNetworksDetails.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

open class FormatAdConfigHolder(
    adMobObj: JSONObject?,
    format: String,
) : BaseAdMobConfig(adMobObj, format) {

    var objConfig: RefGenericConfigAdNetworksDetails? = null
        private set
    var mObjConfig: RefGenericConfigAdNetworksDetails? = null
        private set

    /**
     * super.parse runs first; a missing key or a null adMobObj leaves a default-constructed
     * details object, so both properties are non-null after parse.
     */
    override fun parse() {
        super.parse()
        parseObj()
        parseMObj()
    }

    private fun parseMObj() {
        mObjConfig = adMobObj?.optJSONObject("m_obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    private fun parseObj() {
        objConfig = adMobObj?.optJSONObject("obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
