/*
 * Builds an interstitial configuration from a JSON object. The whole object and the key
 * "interstitial" are passed to PlayerConfigMap. The "max_adview" and "wv" sub-objects under that
 * key are then read with Gson into two detail fields.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

class InterstitialConfig(jsonObj: JSONObject?) : PlayerConfigMap(jsonObj, "interstitial") {
    var webView =  RefGenericConfigAdNetworksDetails()
    var maxAdView =  RefGenericConfigAdNetworksDetails()

    /**
     * This block runs after the field initializers, so parsed values replace the empty defaults. A
     * null jsonObj or a missing "interstitial" key keeps both defaults.
     */
    init {
        jsonObj?.optJSONObject("interstitial")?.let {
            parseMaxAdView(it)
            parseWebView(it)
        }
    }

    fun parseMaxAdView(adConfig:JSONObject) {
        val config = adConfig.optJSONObject("max_adview")
        val gson: Gson = GsonBuilder().create()
        // A missing sub-object leaves the field at its default empty instance.
        val jsonString = config?.toString() ?: return
        maxAdView = gson.fromJson(jsonString, RefGenericConfigAdNetworksDetails::class.java)
    }

    fun parseWebView(adConfig:JSONObject) {
        val config = adConfig.optJSONObject("wv")
        val gson: Gson = GsonBuilder().create()
        val jsonString = config?.toString() ?: return
        webView = gson.fromJson(jsonString, RefGenericConfigAdNetworksDetails::class.java)
    }
}
