/*
 * Parses one ad format's section of a network JSON config into typed detail objects with Gson. The
 * constructor narrows the given JSON to the object under the ad format key, then fills the
 * lateinit detail fields. Each field is read from its own sub-key, or gets a default instance when
 * that key is absent.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

abstract class AdNetworkConfig(json: JSONObject?, adFormat: String?) :
    PlayerConfigMap(json, adFormat) {

    val gson: Gson

    protected var json: JSONObject
    lateinit var wv: RefGenericConfigAdNetworksDetails
    lateinit var obj: RefGenericConfigAdNetworksDetails
    lateinit var dynamicWV: RefDynamicPollerConfigAdNetworksDetails
    lateinit var levelPlayAdapter: RefGenericConfigAdNetworksDetails

    init {

        gson = GsonBuilder().create()
        // A null json, or one with no object under adFormat, yields an empty JSONObject, so every
        // later optJSONObject lookup returns null and each field gets its default instance.
        this.json = json?.optJSONObject(adFormat) ?: JSONObject()

        // Order matters: the loaders read gson and this.json, so they must run after the two
        // assignments above.
        loadConfigs()
        loadLevelPlayConfig()
    }

    private fun loadDynamicPollerConfig() {
        dynamicWV =
            json.optJSONObject("wv_dpc")?.let {
                gson.fromJson(
                    it.toString(),
                    RefDynamicPollerConfigAdNetworksDetails::class.java
                )
            }
                ?: RefDynamicPollerConfigAdNetworksDetails()
    }

    fun loadObjConfig() {
        obj =
            json.optJSONObject("obj")?.let {
                gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
            }
                ?: RefGenericConfigAdNetworksDetails()
    }

    fun loadConfigs() {
        loadWvConfig()
        loadObjConfig()
        loadDynamicPollerConfig()
    }

    fun loadWvConfig() {
        wv =
            json.optJSONObject("wv")?.let {
                gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
            }
                ?: RefGenericConfigAdNetworksDetails()
    }

    fun loadLevelPlayConfig() {
        levelPlayAdapter =
            json.optJSONObject("lp_adap")?.let {
                gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
            }
                ?: RefGenericConfigAdNetworksDetails()
    }
}
