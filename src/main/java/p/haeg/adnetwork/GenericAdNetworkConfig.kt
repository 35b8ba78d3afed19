/*
 * Turns one ad format's section of a network configuration JSON into typed detail objects. The
 * constructor picks the sub-object stored under adFormat and then runs parseAll, where each parser
 * reads one named child object and converts it with Gson into its own field. A field keeps its
 * default when its key is missing: webViewConfig and prebidConfig start as empty instances, and
 * the other detail fields start as null. The parsed prebid section is what getConfigOwnerStore
 * returns.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class GenericAdNetworkConfig(
    obj: JSONObject?,
    adFormat: String?
) : PlayerConfigMap(obj, adFormat), PlayerConfigProvider {

    var dialogConfig: RefGenericConfigAdNetworksDetails? = null
    var acDialogConfig: RefGenericConfigAdNetworksDetails? = null
    var eventConfig: RefGenericConfigAdNetworksDetails? = null
    var adObjConfig: RefGenericConfigAdNetworksDetails? = null

    private val gson: Gson = GsonBuilder().create()

    /**
     * Starts empty so the parsers find no keys when obj lacks the format. optJSONObject in init
     * can replace it with null when the value under adFormat is not an object, and each parser's
     * safe call then skips.
     */
    protected var rawConfig: JSONObject? = JSONObject()

    var webViewConfig: RefGenericConfigAdNetworksDetails =
        RefGenericConfigAdNetworksDetails()

    var prebidConfig: AdNetworkConfig2 = AdNetworkConfig2()

    init {
        // The comparison with true turns a null obj into false, which leaves rawConfig empty.
        if (obj?.has(adFormat) == true) {
            rawConfig = obj.optJSONObject(adFormat)
        }
        // Must run after rawConfig is chosen, because parsers called earlier would only see the
        // empty default.
        parseAll()
    }

    override fun getConfigOwnerStore(): AdNetworkConfig2 = prebidConfig

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): Nothing? {
        return null
    }

    /**
     * Each parser turns the JSON object back into a string for Gson. A missing "wv" key keeps the
     * current value instead of resetting it.
     */
    protected fun parseWebViewConfig() {
        rawConfig?.optJSONObject("wv")?.let { webViewJsonObject ->
            webViewConfig = gson.fromJson(
                webViewJsonObject.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        }
    }

    private fun parsePrebidConfig() {
        rawConfig?.optJSONObject("prebid_cfg")?.let { prebidJsonObject ->
            prebidConfig = gson.fromJson(
                prebidJsonObject.toString(),
                AdNetworkConfig2::class.java
            )
        }
    }

    protected fun parseAdObjConfig() {
        rawConfig?.optJSONObject("ad_obj")?.let { adObjJsonObject ->
            adObjConfig = gson.fromJson(
                adObjJsonObject.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        }
    }

    protected fun parseDialogConfig() {
        rawConfig?.optJSONObject("a_dialog")?.let { dialogJsonObject ->
            dialogConfig = gson.fromJson(
                dialogJsonObject.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        }
    }

    protected fun parseAcDialogConfig() {
        rawConfig?.optJSONObject("ac_dialog")?.let { acDialogJsonObject ->
            acDialogConfig = gson.fromJson(
                acDialogJsonObject.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        }
    }

    protected fun parseEventConfig() {
        rawConfig?.optJSONObject("event")?.let { eventJsonObject ->
            eventConfig = gson.fromJson(
                eventJsonObject.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        }
    }

    /**
     * Each parser writes only its own field, so their order does not change the result. A second
     * call after rawConfig changes overwrites only the fields whose keys are present.
     */
    protected fun parseAll() {
        parseWebViewConfig()
        parseDialogConfig()
        parseAcDialogConfig()
        parseEventConfig()
        parseAdObjConfig()
        parsePrebidConfig()
    }
}
