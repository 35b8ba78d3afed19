/*
 * Holds one format's section of an ad network's JSON configuration and turns its sub-objects into
 * detail models with Gson. The constructor picks the object stored under the format key. parseAll
 * then fills each detail field from the keys "obj", "wv", "data", "in_data" and "s_data". A
 * missing or non-object key yields a default-constructed model, so every getter has a value to
 * return once construction finishes.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfig4(obj: JSONObject?, adFormat: String?) : PlayerConfigMap(obj, adFormat) {

    /**
     * Starts empty, so a config without this format parses to all defaults. It becomes null only
     * when the key exists but holds no JSON object, and the parsers' ?. chains map that case to
     * defaults too.
     */
    private var json: JSONObject? = JSONObject()

    private val gson = GsonBuilder().create()

    private lateinit var obj: RefGenericConfigAdNetworksDetails

    private lateinit var wv: RefGenericConfigAdNetworksDetails

    private lateinit var data: RefStringConfigAdNetworksDetails

    private lateinit var internalData: RefStringConfigAdNetworksDetails
    /** Where the native structure of a banner is found ("s_data"). */
    lateinit var structureDetails: RefStringConfigAdNetworksDetails

    init {
        if (obj?.has(adFormat) == true) {
            json = obj.optJSONObject(adFormat)
        }

        // Runs after json and gson have values, because Kotlin runs property initializers and init
        // blocks in declaration order.
        parseAll()
    }

    fun getRawJson(): JSONObject? {
        return json
    }

    fun getObjDetails(): RefGenericConfigAdNetworksDetails {
        return obj
    }

    fun getWvDetails(): RefGenericConfigAdNetworksDetails {
        return wv
    }

    fun getDataDetails(): RefStringConfigAdNetworksDetails {
        return data
    }

    fun getGson(): Gson {
        return gson
    }

    fun getInternalDataDetails(): RefStringConfigAdNetworksDetails {
        return internalData
    }

    fun parseObj() {
        obj =
            json?.optJSONObject("obj")?.let {
                // Gson reads the JSONObject's text form, so the sub-object is serialized and then
                // parsed again into the model.
                gson.fromJson(
                    it.toString(),
                    RefGenericConfigAdNetworksDetails::class.java
                )
            } ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseWv() {
        wv =
            json?.optJSONObject("wv")?.let {
                gson.fromJson(
                    it.toString(),
                    RefGenericConfigAdNetworksDetails::class.java
                )
            } ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseData() {
        data =
            json?.optJSONObject("data")?.let {
                gson.fromJson(
                    it.toString(),
                    RefStringConfigAdNetworksDetails::class.java
                )
            } ?: RefStringConfigAdNetworksDetails()
    }

    fun parseInternalData() {
        internalData =
            json?.optJSONObject("in_data")?.let {
                gson.fromJson(
                    it.toString(),
                    RefStringConfigAdNetworksDetails::class.java
                )
            } ?: RefStringConfigAdNetworksDetails()
    }


    /**
     * The four parsers can run in any order, since each reads json and writes only its own field.
     */
    open fun parseAll() {
        parseObj()
        parseWv()
        parseData()
        parseInternalData()
        // Uses the same fallback as the other parsers: an absent or non-object "s_data" gives an
        // empty RefStringConfigAdNetworksDetails.
        structureDetails = json?.optJSONObject("s_data")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
    }

}
