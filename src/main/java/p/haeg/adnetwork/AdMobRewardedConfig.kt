/*
 * Builds the rewarded-format AdMob config from the "rewarded" sub-object of the network JSON. The
 * init moves that object into rawConfig, and then parseAll runs the base parsing followed by four
 * section parsers. Each parser turns one key into a typed model through gson, or uses a
 * default-constructed model when the key is absent. View sizes come from a separate parser built
 * over the same JSON and the "rewarded" key.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

class AdMobRewardedConfig(adMobObj: JSONObject?) :
    AdConfigBase(ReflectionId.ADMOB_REWARDED_CID, adMobObj, "rewarded"), ViewSizeProvider {

    var genericConfig: RefGenericConfigAdNetworksDetails? = null
        private set
    var epdpcConfig: RefDynamicPollerConfigAdNetworksDetails? = null
        private set
    var adpcConfig: RefDynamicPollerConfigAdNetworksDetails? = null
        private set


    private val configSource: AdConfigParser2 = AdConfigParser2(adMobObj, "rewarded")

    init {
        // When there is no "rewarded" object, rawConfig keeps whatever value the base class gave
        // it.
        if (adMobObj?.optJSONObject("rewarded") != null) {
            rawConfig = adMobObj.optJSONObject("rewarded")
        }
        // Parsing has to follow the rawConfig swap so that every section reads from the rewarded
        // object.
        parseAll()
    }

    override fun parseAll() {
        super.parseAll()
        parseTagConfig()
        parseGenericConfig()
        parseEpdpcConfig()
        parseAdpcConfig()
    }

    fun parseAdpcConfig() {
        // An absent "adpc" key gives an empty model rather than null; the other three section
        // parsers follow the same rule.
        val adpcObj = rawConfig.optJSONObject("adpc")
        if (adpcObj == null) {
            adpcConfig = RefDynamicPollerConfigAdNetworksDetails()
            return
        }
        adpcConfig = gson.fromJson(
            adpcObj.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java
        )
    }

    fun parseEpdpcConfig() {
        val epdpcObj = rawConfig.optJSONObject("epdpc")
        if (epdpcObj == null) {
            epdpcConfig = RefDynamicPollerConfigAdNetworksDetails()
            return
        }
        epdpcConfig = gson.fromJson(
            epdpcObj.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java
        )
    }

    fun parseGenericConfig() {
        // The generic section is stored under the key "obj".
        val genericObj = rawConfig.optJSONObject("obj")
        if (genericObj == null) {
            genericConfig = RefGenericConfigAdNetworksDetails()
            return
        }
        genericConfig = gson.fromJson(
            genericObj.toString(), RefGenericConfigAdNetworksDetails::class.java
        )
    }

    fun parseTagConfig() {
        // The "tag" section fills jsonConfig, which is a field inherited from the base class.
        val tagConfig = rawConfig.optJSONObject("tag")
        if (tagConfig == null) {
            jsonConfig = RefJsonConfigAdNetworksDetails()
            return
        }
        jsonConfig = gson.fromJson(
            tagConfig.toString(), RefJsonConfigAdNetworksDetails::class.java
        )
    }

    override fun getWidth(): Int {
        // Sizes come from configSource, not from rawConfig.
        return configSource.getWidth()
    }

    override fun getHeight(): Int {
        return configSource.getHeight()
    }

    override fun getPadding(): Int {
        return configSource.getPadding()
    }
}
