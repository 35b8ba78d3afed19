package p.haeg.adnetwork

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Base of the INMOBI format configs: holds the format's section of the network JSON and parses
 * its "tag" entry into jsonConfig. A missing section or key gives empty defaults.
 */
open class BaseAdMobConfig(obj: JSONObject?, adFormat: String) : PlayerConfigMap(obj, adFormat) {

    val gson: Gson = GsonBuilder().create()
    val adMobObj: JSONObject? = obj?.optJSONObject(adFormat)
    /**
     * A missing section gives a new empty object on each read.
     */
    val json: JSONObject get() = adMobObj ?: JSONObject()
    var jsonConfig = RefJsonConfigAdNetworksDetails()
        private set

    /**
     * parse runs during construction, before any subclass's own properties are set. gson and
     * adMobObj are declared above, so they are ready.
     */
    init {
        parse()
    }

    open fun parse() {
        initConfig()
    }

    open fun initConfig() {
        // A missing "tag" entry gives empty details, so jsonConfig is never null.
        jsonConfig = json.optJSONObject("tag")?.let {
            gson.fromJson(it.toString(), RefJsonConfigAdNetworksDetails::class.java)
        } ?: RefJsonConfigAdNetworksDetails()
    }
}
