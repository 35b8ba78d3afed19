/*
 * Parses the network settings for one ad format out of a JSON object. The constructor picks the
 * child object stored under the adFormat key, and each parse method turns one keyed child of it
 * into a typed details object with Gson. The "wv", "cid", "obj" and "dpc" keys fill webViewConfig,
 * cidConfig, objConfig and dynamicPollerConfig in turn. Each property starts as a default instance
 * and is replaced only when its key holds a JSON object, so missing keys keep the defaults.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdConfigHolder(jsonObject: JSONObject?, adFormat: String) : PlayerConfigMap(jsonObject, adFormat) {

    private val gson: Gson = GsonBuilder().create()

    /**
     * Starts empty, so the parse methods find no keys and keep the defaults when jsonObject is
     * null or has no object under adFormat.
     */
    private var configJson = JSONObject()

    var webViewConfig = RefGenericConfigAdNetworksDetails()
        private set
    var cidConfig = RefJsonConfigAdNetworksDetails()
        private set
    var objConfig = RefGenericConfigAdNetworksDetails()
        private set

    var dynamicPollerConfig = RefDynamicPollerConfigAdNetworksDetails()
        private set

    init {
        if (jsonObject != null) {
            // optJSONObject gives null when the adFormat key is missing or holds a non-object
            // value, and configJson then stays empty.
            jsonObject.optJSONObject(adFormat)?.let {
                configJson = it
                parseAllConfigs()
            }
        }
        parseAllConfigs()
    }

    fun parseObjConfig() {
        configJson.optJSONObject("obj")?.let {
            // Gson reads text, so the JSONObject is written back to a string first; a shape that
            // does not fit the target class makes fromJson throw to the caller.
            objConfig = gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java,
            )
        }
    }

    fun parseCidConfig() {
        configJson.optJSONObject("cid")?.let {
            cidConfig = gson.fromJson(
                it.toString(),
                RefJsonConfigAdNetworksDetails::class.java,
            )
        }
    }

    fun parseDynamicPollerConfig() {
        configJson.optJSONObject("dpc")?.let {
            dynamicPollerConfig = gson.fromJson(
                it.toString(),
                RefDynamicPollerConfigAdNetworksDetails::class.java,
            )
        }
    }

    /**
     * Each call writes only its own property, so the order of the four calls does not change the
     * result.
     */
    fun parseAllConfigs() {
        parseWebViewConfig()
        parseCidConfig()
        parseObjConfig()
        parseDynamicPollerConfig()
    }

    fun parseWebViewConfig() {
        configJson.optJSONObject("wv")?.let {
            webViewConfig = gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java,
            )
        }
    }
}
