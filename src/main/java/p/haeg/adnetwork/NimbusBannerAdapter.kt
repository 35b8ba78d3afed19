/*
 * Reads the web view and navigation settings for one ad format from a JSON object, where the
 * format's entry holds optional "wv" and "nav" objects parsed with Gson. A missing format entry or
 * sub-object yields a fixed default instead of null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class NimbusBannerAdapter(
    private val obj: JSONObject,
    private val adFormat: String,
) {
    var navigationConfig: RefGenericConfigAdNetworksDetails? = null
        private set
    var webViewConfig: RefGenericConfigAdNetworksDetails? = null
        private set

    private val gson: Gson = GsonBuilder().create()
    private var adFormatJson: JSONObject = JSONObject()

    init {
        // Must run first: both parsers read adFormatJson, which would otherwise still be the empty
        // default and give only defaults.
        loadAdFormatJson()
        parseWebViewConfig()
        parseNavigationConfig()
    }

    fun loadAdFormatJson() {
        // A missing or non-object entry becomes an empty object, so both parsers then fall back to
        // their defaults.
        adFormatJson = obj.optJSONObject(adFormat) ?: JSONObject()
    }

    fun parseNavigationConfig() {
        val navConfig = adFormatJson.optJSONObject("nav")

        if (navConfig == null) {
            navigationConfig = RefGenericConfigAdNetworksDetails(
                3,
                0,
                0,
                null,
            )
        } else {
            navigationConfig =
                gson.fromJson(navConfig.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
    }

    fun parseWebViewConfig() {
        val webViewConfigJson = adFormatJson.optJSONObject("wv")

        if (webViewConfigJson == null) {
            webViewConfig = RefGenericConfigAdNetworksDetails(
                10,
                0,
                0,
                null,
            )
        } else {
            webViewConfig = gson.fromJson(
                webViewConfigJson.toString(),
                RefGenericConfigAdNetworksDetails::class.java,
            )
        }
    }
}
