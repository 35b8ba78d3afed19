/*
 * Turns the JSON block for one ad format into typed detail objects: the constructor picks the
 * sub-object keyed by adFormat, then parseAll fills the fields from the obj, wv, v_data, v_data_x
 * and data keys with Gson. A missing key or block gives a default-constructed instance instead of
 * leaving the field unset or null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfigParser(obj: JSONObject?, adFormat: String?) :
    PlayerConfigMap(obj, adFormat) {

    val gson: Gson = GsonBuilder()
        .create()
    var json: JSONObject? = JSONObject()
        private set

    lateinit var obj: RefGenericConfigAdNetworksDetails
        private set
    lateinit var wv: RefGenericConfigAdNetworksDetails
        private set
    lateinit var data: RefStringConfigAdNetworksDetails
        private set
    lateinit var vastData: RefStringConfigAdNetworksDetails
        private set
    lateinit var vastDataBackup : RefStringConfigAdNetworksDetails

    init {
        if (obj != null && obj.has(adFormat)) {
            // If obj is null or lacks adFormat, json stays an empty object and each parse step
            // falls back to defaults. If adFormat maps to a non-object value, optJSONObject
            // returns null, and the safe calls below give defaults too.
            json = obj.optJSONObject(adFormat)
        }
        parseAll()
    }


    open fun parseAll() {
        parseObj()
        parseWv()
        parseVastData()
        parseVastDataBackup()
        parseData()
    }

    fun parseObj() {
        val objData = json?.optJSONObject("obj")?.let {
            // Gson gets the object's text form because it does not read org.json types directly.
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
        obj = objData ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseWv() {
        val wvData = json?.optJSONObject("wv")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
        wv = wvData ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseVastData() {
        val vastData = json?.optJSONObject("v_data")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)

        }
        this.vastData = vastData ?: RefStringConfigAdNetworksDetails()
    }

    fun parseVastDataBackup() {
        // Same shape as v_data, read from v_data_x into the separate backup field.
        val vastData = json?.optJSONObject("v_data_x")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        }
        this.vastDataBackup = vastData ?: RefStringConfigAdNetworksDetails()
    }

    fun parseData() {
        val dataContent = json?.optJSONObject("data")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        }
        this.data = dataContent ?: RefStringConfigAdNetworksDetails()
    }


}
