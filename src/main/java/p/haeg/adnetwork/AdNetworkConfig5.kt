/*
 * Selects one ad format's section of a JSON config and turns several of its named sub-objects into
 * detail models with Gson. The init block first narrows json to the format's section, then calls
 * parseAll, which fills every lateinit field before the constructor returns. A missing or
 * non-object key always yields a default-constructed model, so no field is left uninitialized.
 * Because parseAll is open and runs from init, an override runs before any subclass property
 * initializers.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfig5(
    obj: JSONObject?,
    adFormat: String?
) : PlayerConfigMap(obj, adFormat) {

    lateinit var creativeId: RefStringConfigAdNetworksDetails
    lateinit var data: RefStringConfigAdNetworksDetails
    lateinit var dataTarget: RefStringConfigAdNetworksDetails
    lateinit var googleObject: RefGenericConfigAdNetworksDetails
    lateinit var maxObject: RefGenericConfigAdNetworksDetails
    /** The app download and media URLs of a creative ("apk"). */
    lateinit var apkUrl: RefStringConfigAdNetworksDetails

    /**
     * gson and json are declared above init, so both are assigned when init calls parseAll. Moving
     * either below init would leave it null inside the parse methods.
     */
    val gson: Gson = GsonBuilder().create()
    var json: JSONObject? = JSONObject()

    init {
        obj?.let {
            adFormat?.let {
                if (obj.has(adFormat)) {
                    // If the format key exists but its value is not a JSON object, optJSONObject
                    // returns null and json becomes null. Every parse method then falls back to
                    // defaults, just as it does with the empty JSONObject used when the key is
                    // absent.
                    json = obj.optJSONObject(adFormat)
                }
            }
        }
        parseAll()
    }

    private fun parseCreativeId() {
        // If "crid" is an object, it is re-serialized and read by Gson into the model. If "crid"
        // is a string or missing, jsonObject is null and a default model is stored instead.
        val jsonObject = json?.optJSONObject("crid")
        var details: RefStringConfigAdNetworksDetails? = null
        if (null != json && null != jsonObject) {
            details =
                gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails::class.java)
        }
        if (null != details) {
            this.creativeId = details
        } else {
            this.creativeId = RefStringConfigAdNetworksDetails()
        }
    }

    private fun parseData() {
        val jsonObject = json?.optJSONObject("data")
        var details: RefStringConfigAdNetworksDetails? = null
        if (null != json && null != jsonObject) {
            details =
                gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails::class.java)
        }
        if (null != details) {
            this.data = details
        } else {
            this.data = RefStringConfigAdNetworksDetails()
        }
    }

    private fun parseDataTarget() {
        // This uses the same pattern as the other parse methods. Only the "data_target" key
        // decides the value; the "data" key is read separately by parseData.
        val jsonObject = json?.optJSONObject("data_target")
        var details: RefStringConfigAdNetworksDetails? = null
        if (null != json && null != jsonObject) {
            details =
                gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails::class.java)
        }
        if (null != details) {
            this.dataTarget = details
        } else {
            this.dataTarget = RefStringConfigAdNetworksDetails()
        }
    }

    private fun parseGoogleObject() {
        val jsonObject = json?.optJSONObject("g_obj")
        var details: RefGenericConfigAdNetworksDetails? = null
        if (null != json && null != jsonObject) {
            details =
                gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
        if (null != details) {
            this.googleObject = details
        } else {
            this.googleObject = RefGenericConfigAdNetworksDetails()
        }
    }

    private fun parseMaxObject() {
        val jsonObject = json?.optJSONObject("max_obj")
        var details: RefGenericConfigAdNetworksDetails? = null
        if (null != json && null != jsonObject) {
            details =
                gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
        if (null != details) {
            this.maxObject = details
        } else {
            this.maxObject = RefGenericConfigAdNetworksDetails()
        }
    }

    open fun parseAll(){
        parseMaxObject()
        parseGoogleObject()
        parseData()
        parseDataTarget()
        parseCreativeId()
        // This is the same present-object-or-default rule as the parse methods, written with let
        // and elvis. A JSON "apk" value that is not an object gives a default model.
        apkUrl = json?.optJSONObject("apk")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
    }

}
