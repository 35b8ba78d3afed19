/*
 * Reads one ad format's section of a JSON config into typed detail objects with Gson. The
 * constructor selects the sub-object named by adFormat and runs parseAll, which fills obj and wv
 * from the "obj" and "wv" keys and data from "data". A missing or non-object key yields a default
 * instance, so each lateinit field is set once construction ends.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdConfig(obj: JSONObject?, adFormat: String?) : PlayerConfigMap(obj, adFormat) {
    val gson: Gson = GsonBuilder().create()
    var json: JSONObject? = JSONObject()
    lateinit var obj: RefGenericConfigAdNetworksDetails
    lateinit var wv: RefGenericConfigAdNetworksDetails
    lateinit var data: RefStringConfigAdNetworksDetails

    /**
     * Runs after gson and json are initialized, since they are declared above; a subclass override
     * of parseAll runs here, before that subclass's own properties are initialized.
     */
    init {
        if (obj != null && obj.has(adFormat)) {
            json = obj.optJSONObject(adFormat)
        }
        parseAll()
    }

    fun parseObj() {
        obj = json?.optJSONObject("obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseWv() {
        wv = json?.optJSONObject("wv")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseData() {
        data = json?.optJSONObject("data")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
    }

    open fun parseAll() {
        parseObj()
        parseWv()
        parseData()
    }
}
