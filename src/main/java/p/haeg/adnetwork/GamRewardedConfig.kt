/*
 * Parses the "rewarded" section of an ad-network JSON object into typed poller, generic and tag
 * settings, and serves view sizes from that same section. The constructor narrows rawConfig to the
 * "rewarded" object, then runs parseAll, which does the base parsing before each section parser.
 * Each parser turns its sub-object into a model via gson, or stores a default model when the key
 * is missing.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

internal class GamRewardedConfig(adMobObj: JSONObject?) :
    AdConfigBase(ReflectionId.GAM_REWARDED_CID, adMobObj, "rewarded"), ViewSizeProvider {
    var genericConfig: RefGenericConfigAdNetworksDetails? = null
    var epdpcConfig: RefDynamicPollerConfigAdNetworksDetails? = null
    var adpcConfig: RefDynamicPollerConfigAdNetworksDetails? = null
    var prebidEpdpcConfig: RefDynamicPollerConfigAdNetworksDetails? = null
    private val configHelper: AdConfigParser2 = AdConfigParser2(adMobObj, "rewarded")

    init {
        // When the key is absent or not an object, rawConfig keeps its prior value.
        if (adMobObj?.optJSONObject("rewarded") != null) {
            rawConfig = adMobObj.optJSONObject("rewarded")
        }
        parseAll()
    }

    override fun parseAll() {
        // Base parsing runs first; the section parsers below dereference rawConfig with !! and
        // throw if it is still null at that point.
        super.parseAll()
        parseTagConfig()
        parseGenericConfig()
        parseAdpcConfig()
        parseEpdpcConfig()
        parsePrebidEpdpcConfig()
    }

    private fun parseAdpcConfig() {
        // A missing "adpc" key stores an empty model, so this method never leaves adpcConfig null;
        // the other section parsers follow the same rule.
        val adpcObject = rawConfig!!.optJSONObject("adpc")
        if (adpcObject == null) {
            adpcConfig = RefDynamicPollerConfigAdNetworksDetails()
            return
        }
        adpcConfig = gson.fromJson(adpcObject.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
    }

    private fun parseEpdpcConfig() {
        val epdpcObject = rawConfig!!.optJSONObject("epdpc")
        if (epdpcObject == null) {
            epdpcConfig = RefDynamicPollerConfigAdNetworksDetails()
            return
        }
        epdpcConfig = gson.fromJson(epdpcObject.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
    }

    private fun parseGenericConfig() {
        val genericObject = rawConfig!!.optJSONObject("obj")
        if (genericObject == null) {
            genericConfig = RefGenericConfigAdNetworksDetails()
            return
        }
        genericConfig = gson.fromJson(genericObject.toString(), RefGenericConfigAdNetworksDetails::class.java)
    }

    private fun parsePrebidEpdpcConfig() {
        val prebidObject = rawConfig!!.optJSONObject("prebid_epdpc")
        if (prebidObject == null) {
            prebidEpdpcConfig = RefDynamicPollerConfigAdNetworksDetails()
            return
        }
        prebidEpdpcConfig = gson.fromJson(prebidObject.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
    }

    private fun parseTagConfig() {
        val tagObject = rawConfig!!.optJSONObject("tag")
        if (tagObject == null) {
            // The "tag" section fills the inherited jsonConfig rather than a field of this class.
            jsonConfig = RefJsonConfigAdNetworksDetails()
            return
        }
        jsonConfig = gson.fromJson(tagObject.toString(), RefJsonConfigAdNetworksDetails::class.java)
    }

    /**
     * Width, height and padding come from a separate parser built on the same JSON and "rewarded"
     * key, not from rawConfig.
     */
    override fun getWidth(): Int {
        return configHelper.getWidth()
    }

    override fun getHeight(): Int {
        return configHelper.getHeight()
    }

    override fun getPadding(): Int {
        return configHelper.getPadding()
    }

}
