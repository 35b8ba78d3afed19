/*
 * Builds rewarded-ad settings from a JSON object: the "raw" and "wv" children of its "rewarded"
 * section are deserialized with Gson at construction, and width, height and padding come from
 * AdConfigParser2.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.GsonBuilder
import org.json.JSONObject

class RewardedConfig6(obj: JSONObject?) : ViewSizeProvider {

    private val parser = AdConfigParser2(obj, "rewarded")
    private val gson = GsonBuilder().create()

    /**
     * A null object or a missing "rewarded" key leaves an empty JSONObject, so both loaders fall
     * back to default-constructed details.
     */
    private var rewardedObject: JSONObject = obj
        ?.takeIf { it.has("rewarded") }
        ?.optJSONObject("rewarded") ?: JSONObject()

    private var rawConfig: RefStringConfigAdNetworksDetails? = null
    var wvConfig: RefGenericConfigAdNetworksDetails? = null
        private set

    /**
     * Runs after the property initializers above, since Kotlin initializes in declaration order;
     * placed above gson or rewardedObject it would read them unset.
     */
    init {
        loadConfigs()
    }

    fun getRawDetails(): RefStringConfigAdNetworksDetails {
        // loadRawConfig assigns rawConfig on every path during init, so this !! does not throw
        // after construction.
        return rawConfig!!
    }

    private fun loadConfigs() {
        loadRawConfig()
        loadWvConfig()
    }

    private fun loadRawConfig() {
        val rawObject = rewardedObject.optJSONObject("raw")
        rawConfig = if (rawObject == null) {
            RefStringConfigAdNetworksDetails()
        } else {
            gson.fromJson(rawObject.toString(), RefStringConfigAdNetworksDetails::class.java)
        }
    }

    private fun loadWvConfig() {
        val wvObject = rewardedObject.optJSONObject("wv")
        wvConfig = if (wvObject == null) {
            RefGenericConfigAdNetworksDetails()
        } else {
            gson.fromJson(wvObject.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
    }

    override fun getWidth(): Int = parser.getWidth()

    override fun getHeight(): Int = parser.getHeight()

    override fun getPadding(): Int = parser.getPadding()
}
