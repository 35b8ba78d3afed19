package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

/**
 * AdMob banner config, read from the "banner" section: the base cid and web view entries, "tag"
 * (the ad's JSON) and "obj" (genericDetails). A missing entry gives empty details.
 */
class AdMobBannerAdapter2(adMobObj: JSONObject?) :
    AdConfigBase(ReflectionId.UNCACHEABLE, adMobObj, "banner") {

    lateinit var genericDetails: RefGenericConfigAdNetworksDetails
        private set

    init {
        // Without a "banner" section rawConfig stays as the base set it. parseAll reads rawConfig,
        // so this assignment must come first.
        adMobObj?.optJSONObject("banner")?.let { rawConfig = it }
        parseAll()
    }

    override fun parseAll() {
        super.parseAll()
        // jsonConfig is replaced from "tag", and it is empty when the entry is absent or not an
        // object.
        jsonConfig = rawConfig.optJSONObject("tag")?.let {
            gson.fromJson(it.toString(), RefJsonConfigAdNetworksDetails::class.java)
        } ?: RefJsonConfigAdNetworksDetails()
        genericDetails = rawConfig.optJSONObject("obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
