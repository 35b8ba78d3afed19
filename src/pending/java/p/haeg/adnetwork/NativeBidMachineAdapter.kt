package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.gson.Gson
import java.lang.ref.WeakReference
import org.json.JSONObject

internal class NativeBidMachineAdapter :
    AdMetaDataExtractor<Any>() {
    private var bidMachineConfig: NativeAdConfig3? = null
    private var adData: JSONObject? = null
    private var creativeId: String = ""
    private var adType: CreativeType3 = CreativeType3.NORMAL

    init {
        loadBidMachineConfig()
    }

    override fun setAdView(adView: WeakReference<Any>) {

        // Extraction happens only once per ad. After a creative id is set, later setAdView calls
        // do nothing until release clears it.
        if (creativeId.isNullOrBlank()) {
            // Guards against apps that ship without BidMachine native ads before the cast to that
            // class.
            if (!ClassAvailability.isAvailable("io.bidmachine.nativead.NativeAd")) {
                return
            }

            (adView.get() as? io.bidmachine.nativead.NativeAd)?.also {
                creativeId = it.getAuctionResult()?.creativeId ?: ""

                if (it.hasVideo()) {
                    adType = CreativeType3.VIDEO
                }

                extractDataFromAd(it)
            }
        }

    }

    /**
     * Reset reloads the config but keeps the extracted data. Only release clears that data.
     */
    override fun reset() {
        loadBidMachineConfig()
    }

    override val platform: CreativeType3 get() {
        return adType
    }


    override val extractorName: String get() {
        return creativeId
    }

    override fun getNativeAdType(): NativeAdType {
        return NativeAdType.NATIVE_AD
    }

    override fun release() {
        adData = null
        creativeId = ""
    }

    override fun getData(): JSONObject? {
        return adData
    }

    private fun loadBidMachineConfig() {
        bidMachineConfig =
            (AdapterManager.getDefaultInstance().getAdObject(AdSdk.BID_MACHINE, AdFormat.NATIVE) as? NativeAdConfig3)
    }

    private fun extractDataFromAd(bidMachine: io.bidmachine.nativead.NativeAd) {
        // The three configs are tried in order, and the first non-empty map wins.
        val configs = listOf(
            bidMachineConfig?.f(),
            bidMachineConfig?.p(),
            bidMachineConfig?.o()
        )

        for (config in configs) {
            try {
                val foundMap =
                    findNestedMap(bidMachine, config!!.getKey(), config.getMd().toInt())
                if (foundMap?.isNotEmpty() == true) {
                    adData = JSONObject(Gson().toJson(foundMap).toString())
                    return
                }
            } catch (_: Exception) {
                // ignore
            }
        }
        // When no config yields a map, data from any earlier extraction is dropped.
        adData = null
    }

    private fun findNestedMap(
        obj: io.bidmachine.nativead.NativeAd,
        key: String,
        maxDeep: Int
    ): Map<*, *>? {
        val adValue = AdMarkupExtractor.findNestedValue(obj, key, maxDeep)?.value
        // A found value that is not a Map gives null.
        return adValue as? Map<*, *>
    }
}
