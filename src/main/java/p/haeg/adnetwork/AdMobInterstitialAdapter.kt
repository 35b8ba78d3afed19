package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

/**
 * AdMob interstitial config, read from the "interstitial" section: the base cid list and web
 * view entries, and "obj" (mdConfig). A missing entry gives empty details.
 */
class AdMobInterstitialAdapter(adMobObj: JSONObject?) :
    AdConfigBase(ReflectionId.UNCACHEABLE, adMobObj, "interstitial") {

    lateinit var mdConfig: RefGenericConfigAdNetworksDetails
        private set

    init {
        // The section replaces rawConfig only when present. parseAll comes after so it reads the
        // section.
        adMobObj?.optJSONObject("interstitial")?.let { rawConfig = it }
        parseAll()
    }

    override fun parseAll() {
        super.parseAll()
        // An absent or non-object "obj" gives empty details.
        mdConfig = rawConfig.optJSONObject("obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
