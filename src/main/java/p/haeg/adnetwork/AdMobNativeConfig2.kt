/*
 * Adds a native AdMob config, decoded with Gson from the obj section of the JSON once initConfig
 * has run the parent's setup.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

internal class AdMobNativeConfig2(adMobObj: JSONObject?) : BaseAdMobConfig(adMobObj, "native") {

    /**
     * Null only until initConfig runs, since parsing always assigns an object, a default one when
     * obj is absent.
     */
    var nativeConfig: RefGenericConfigAdNetworksDetails? = null
        private set

    override fun initConfig() {
        super.initConfig()
        parseNativeConfig()
    }

    private fun parseNativeConfig() {
        nativeConfig = json.optJSONObject("obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

}
