package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class NativeAdConfig3(obj: JSONObject?) : AdConfig(obj, AdFormat.NATIVE.name.lowercase()) {
    lateinit var titleData: RefStringConfigAdNetworksDetails
    lateinit var storeURLData: RefStringConfigAdNetworksDetails

    /**
     * Parent parsing runs first, so json holds the parsed config before both fields load.
     */
    override fun parseAll() {
        super.parseAll()
        loadTitleData()
        loadStoreUrlData()
    }

    /**
     * Falls back to a "store_url" entry with empty value and 7 when "s_data" is absent, so
     * storeURLData is always initialized.
     */
    fun loadStoreUrlData() {
        val storeUrlDataJson = json?.optJSONObject("s_data")
        storeURLData = storeUrlDataJson?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails("store_url", "", 7)
    }

    /**
     * Same fallback as loadStoreUrlData, keyed "title", when "t_data" is absent.
     */
    fun loadTitleData() {
        val titleDataJson = json?.optJSONObject("t_data")
        titleData = titleDataJson?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails("title", "", 7)
    }

    /** The nested-map lookups "f", "p" and "o" that the BidMachine native adapter tries in turn (null when absent). */
    fun f() = parseString("f")
    fun p() = parseString("p")
    fun o() = parseString("o")

    private fun parseString(key: String): RefStringConfigAdNetworksDetails? =
        json?.optJSONObject(key)?.let { gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java) }
}
