/*
 * Reads a banner config section into typed reference objects. Init narrows json to the adFormat
 * section when the input has it, then parseConfigs uses Gson to turn seven sub-objects ("data",
 * "ds", "crid", "wv", "g_obj", "m_obj", "ddpc") into these fields. A missing key, a non-object
 * value or a null json yields a default-constructed instance instead. As a result every lateinit
 * field is set once construction ends, and dynamicPoller is non-null despite its nullable type.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

class PangleBannerAdapter2(
    json: JSONObject?
) : PlayerConfigMap(
    json,
    "banner"
) {
    lateinit var data: RefJsonConfigAdNetworksDetails
    lateinit var dataSecond: RefStringConfigAdNetworksDetails
    lateinit var creativeId: RefJsonConfigAdNetworksDetails
    lateinit var webView: RefGenericConfigAdNetworksDetails
    lateinit var googleObject: RefJsonConfigAdNetworksDetails
    lateinit var maxObject: RefJsonConfigAdNetworksDetails
    var dynamicPoller: RefDynamicPollerConfigAdNetworksDetails? = null
    /**
     * Declared above init, so it is ready before the parsers use it.
     */
    val gson: Gson = GsonBuilder().create()
    /**
     * Holds an empty JSONObject until init runs. In init, the name json refers to the constructor
     * parameter, not this field.
     */
    var json: JSONObject? = JSONObject()

    init {
        // If the input is null or lacks the key, the field stays empty and every parser falls back
        // to its default. If the key holds a non-object value, the field becomes null, with the
        // same result.
        if (json?.has(adFormat) == true) {
            this.json = json.optJSONObject(adFormat)
        }
        // Must follow the assignment above, since each parser reads the field, not the parameter.
        parseConfigs()
    }

    private fun parseCreativeId() {
        // optJSONObject gives null for a missing key or a non-object value, so both cases fall
        // back to an empty default, as in each parser below.
        val result = json?.optJSONObject("crid")?.let {
            gson.fromJson(it.toString(), RefJsonConfigAdNetworksDetails::class.java)
        }
        creativeId = result ?: RefJsonConfigAdNetworksDetails()
    }

    private fun parseData() {
        val result = json?.optJSONObject("data")?.let {
            gson.fromJson(it.toString(), RefJsonConfigAdNetworksDetails::class.java)
        }
        data = result ?: RefJsonConfigAdNetworksDetails()
    }

    private fun parseDataSecond() {
        val result = json?.optJSONObject("ds")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        }
        dataSecond = result ?: RefStringConfigAdNetworksDetails()
    }

    private fun parseGoogleObject() {
        val result = json?.optJSONObject("g_obj")?.let {
            gson.fromJson(it.toString(), RefJsonConfigAdNetworksDetails::class.java)
        }
        googleObject = result ?: RefJsonConfigAdNetworksDetails()
    }

    private fun parseMaxObject() {
        val result = json?.optJSONObject("m_obj")?.let {
            gson.fromJson(it.toString(), RefJsonConfigAdNetworksDetails::class.java)
        }
        maxObject = result ?: RefJsonConfigAdNetworksDetails()
    }

    private fun parseDynamicPoller() {
        val poller = json?.optJSONObject("ddpc")?.let {
            gson.fromJson(it.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
        }
        // Falls back like the others, so this class never leaves dynamicPoller null.
        dynamicPoller = poller ?: RefDynamicPollerConfigAdNetworksDetails()
    }

    private fun parseWebView() {
        val webViewJson = json?.optJSONObject("wv")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
        webView = webViewJson ?: RefGenericConfigAdNetworksDetails()
    }

    private fun parseConfigs() {
        parseData()
        parseDataSecond()
        parseCreativeId()
        parseWebView()
        parseGoogleObject()
        parseMaxObject()
        parseDynamicPoller()
    }
}
