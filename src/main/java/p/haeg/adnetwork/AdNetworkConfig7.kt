/*
 * Reads per-format ad-network settings from a JSON object into ten typed detail objects, and
 * answers view-size queries by delegating to a separate parser. The constructor picks the
 * sub-object keyed by the ad format. parseConfigs then uses Gson to deserialize each short-keyed
 * child, substituting a fixed default whenever the child is absent. The public fields are lateinit
 * and usable only after parseConfigs has assigned them; the timeout getters read the one private
 * timing object it fills.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfig7(
    obj: JSONObject?,
    adFormat: String?
) : ViewSizeProvider {

    /**
     * Gets the whole object, with a null format replaced by "rewarded", whereas configJson below
     * uses the raw format, so the two can look at different keys.
     */
    private val configParser = AdConfigParser2(obj, adFormat ?: "rewarded")
    private val gson = GsonBuilder().create()

    lateinit var biddingInfoObj: RefGenericConfigAdNetworksDetails
    lateinit var biddingDataObj: RefGenericConfigAdNetworksDetails
    lateinit var legacyBiddingInfoObj: RefGenericConfigAdNetworksDetails
    lateinit var legacyBiddingDataObj: RefGenericConfigAdNetworksDetails
    private lateinit var biddingTimingDetail: RefGenericConfigAdNetworksDetails
    lateinit var networkDecisionObj: RefGenericConfigAdNetworksDetails
    lateinit var smashListenerObj: RefGenericConfigAdNetworksDetails
    lateinit var weakRefObj: RefGenericConfigAdNetworksDetails
    lateinit var expirationObj: RefGenericConfigAdNetworksDetails
    lateinit var revenueData: RefJsonConfigAdNetworksDetails

    /**
     * Starts as an empty object so that, when the format key is missing, every parser finds no
     * child and uses its default; Kotlin runs this initializer before the init block because it is
     * declared above it.
     */
    private var configJson: JSONObject? = JSONObject()

    init {
        if (obj?.has(adFormat) == true) {
            // If the key exists but holds something other than an object, optJSONObject gives
            // null, and the safe calls in the parsers again fall through to their defaults.
            this.configJson = obj.optJSONObject(adFormat)
        }
        parseConfigs()
    }

    fun getBiddingVastTimeout(): Int {
        // Valid only after parseConfigs has set biddingTimingDetail; before that, the access
        // throws UninitializedPropertyAccessException.
        return biddingTimingDetail.vastMD.toInt()
    }

    fun getBiddingJsonTimeout(): Int {
        return biddingTimingDetail.jsonMD.toInt()
    }

    fun getBiddingMdTimeout(): Int {
        return biddingTimingDetail.md.toInt()
    }

    private fun parseBiddingDataObj() {
        // A child that is present but wrongly shaped makes Gson throw rather than fall back, and
        // the exception leaves the constructor; only a missing or non-object child yields the
        // default built here.
        biddingDataObj = configJson?.optJSONObject("b_d_obj")?.toString()
            ?.let { gson.fromJson(it, RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails(7, 0, 0, null)
    }

    private fun parseBiddingInfoObj() {
        biddingInfoObj = configJson?.optJSONObject("b_i_obj")?.toString()
            ?.let { gson.fromJson(it, RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails(3, 0, 0, null)
    }

    private fun parseBiddingTimingDetail() {
        // Uses a default whose first three arguments are 30, 50 and 3, the only default in this
        // class with nonzero second and third arguments.
        biddingTimingDetail = configJson?.optJSONObject("b_t_d_c")?.toString()
            ?.let { gson.fromJson(it, RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails(30, 50, 3, null)
    }

    private fun parseExpirationObj() {
        expirationObj = configJson?.optJSONObject("exp_obj")?.toString()
            ?.let { gson.fromJson(it, RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails(3, 0, 0, null)
    }

    private fun parseLegacyBiddingDataObj() {
        legacyBiddingDataObj = configJson?.optJSONObject("l_b_d_obj")?.toString()
            ?.let { gson.fromJson(it, RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails(5, 0, 0, null)
    }

    private fun parseLegacyBiddingInfoObj() {
        legacyBiddingInfoObj = configJson?.optJSONObject("l_b_i_obj")?.toString()
            ?.let { gson.fromJson(it, RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails(5, 0, 0, null)
    }

    private fun parseNetworkDecisionObj() {
        networkDecisionObj = configJson?.optJSONObject("n_d_obj")?.toString()
            ?.let { gson.fromJson(it, RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails(6, 0, 0, null)
    }

    /**
     * An override must still assign every lateinit field, since the getters and callers read them
     * unchecked; call order here does not matter because each parser reads only configJson and
     * writes only its own field.
     */
    open fun parseConfigs() {
        parseBiddingInfoObj()
        parseBiddingDataObj()
        parseLegacyBiddingInfoObj()
        parseLegacyBiddingDataObj()
        parseBiddingTimingDetail()
        parseNetworkDecisionObj()
        parseSmashListenerObj()
        parseWeakRefObj()
        parseExpirationObj()
        parseRevenueData()
    }

    private fun parseRevenueData() {
        revenueData = configJson?.optJSONObject("rv_j_d")?.toString()
            ?.let { gson.fromJson(it, RefJsonConfigAdNetworksDetails::class.java) }
            ?: RefJsonConfigAdNetworksDetails()
    }

    private fun parseSmashListenerObj() {
        smashListenerObj = configJson?.optJSONObject("s_l_obj")?.toString()
            ?.let { gson.fromJson(it, RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails(7, 0, 0, null)
    }

    private fun parseWeakRefObj() {
        weakRefObj = configJson?.optJSONObject("wr_obj")?.toString()
            ?.let { gson.fromJson(it, RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails(0, 0, 0, null)
    }


    override fun getWidth(): Int {
        return configParser.getWidth()
    }

    override fun getHeight(): Int {
        return configParser.getHeight()
    }

    override fun getPadding(): Int {
        return configParser.getPadding()
    }
}
