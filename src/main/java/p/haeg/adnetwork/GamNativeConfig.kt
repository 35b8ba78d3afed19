package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

/**
 * GAM native config, read from the "native" section: the base cid list, "tag" (the native ad's
 * JSON, nativeDetails) and "ct" (the click type that marks a click-through, 0 when absent).
 */
class GamNativeConfig(adMobObj: JSONObject?) :
    AdConfigBase(ReflectionId.UNCACHEABLE, adMobObj, "native") {

    var clickType = 0
        private set

    init {
        // With no "native" object, the base rawConfig is kept.
        adMobObj?.optJSONObject("native")?.let { rawConfig = it }
        parseAll()
    }

    fun nativeDetails(): RefJsonConfigAdNetworksDetails = jsonConfig

    override fun parseAll() {
        super.parseAll()
        // A missing "tag" gives empty details, never null.
        jsonConfig = rawConfig.optJSONObject("tag")?.let {
            gson.fromJson(it.toString(), RefJsonConfigAdNetworksDetails::class.java)
        } ?: RefJsonConfigAdNetworksDetails()
        // optInt also gives 0 when "ct" is not a number.
        clickType = rawConfig.optInt("ct", 0)
    }
}
