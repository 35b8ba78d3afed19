/*
 * Decides whether a banner bid won through Nimbus. It matches the Nimbus auction id in the
 * parameters against one extracted from the extractor's ad slot or string data. Extraction walks
 * the GAM adapter's auctionIdList, where each entry names a key, a window length and a regex
 * applied to the text starting at the key. extractMetaData returns an InAppBiddingAdapterFactory2
 * only for a matched banner and null otherwise.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class NimbusBidHandler(
    private val params: AdNetworkParams
): MetaDataExtractorFactory {

    private val hasNimbusResponse: Boolean
        get() {
            return NimbusAdResolver.getNimbusResponseFromParams(params) != null
        }

    private val isNimbusDisabled: Boolean
        get() {
            return !AdapterManager.getDefaultInstance().isFormatSupported(AdSdk.NIMBUS, params.mediatorExtraData.format)
        }

    private fun isAuctionMatched(metaDataExtractor: AdMetaDataExtractor<*>?): Boolean {
        try {
            val nimbusAuctionId = NimbusAdResolver.getNimbusResponseFromParams(params)?.bid?.auction_id
            if (nimbusAuctionId.isNullOrBlank()) {
                return false
            }

            val extractedAuctionId = extractAuctionId(metaDataExtractor)
            if (!extractedAuctionId.isNullOrBlank() && nimbusAuctionId == extractedAuctionId) {
                return true
            }
        } catch (e: Exception) {
            e.logE()
        }
        return false
    }

    override fun extractMetaData(metaDataExtractor: AdMetaDataExtractor<*>?): AdapterFactory? {
        // The && chain stops at the first false, so auction matching runs only when a Nimbus
        // response exists.
        val canApply = hasNimbusResponse && isAuctionMatched(metaDataExtractor) && !isNimbusDisabled
        if (!canApply) return null

        if (params.mediatorExtraData.format != AdFormat.BANNER) return null


        // Nimbus only for Banner
        return InAppBiddingAdapterFactory2()
    }

    private fun extractAuctionId(metaDataExtractor: AdMetaDataExtractor<*>?): String? {
        val gamAdapterObject = AdapterManager.getDefaultInstance().getAdObject(AdSdk.GAM, params.mediatorExtraData.format)
        val gamAdapterConfig = gamAdapterObject as? AdConfigBase

        // adSlot wins when non-blank; otherwise getData must be a String, else there is nothing to
        // search.
        val auctionData = metaDataExtractor?.adSlot.takeIf { it.isNullOrBlank().not() } ?: metaDataExtractor?.getData() as? String

        if (auctionData.isNullOrBlank()) {
            return null
        }
        gamAdapterConfig?.auctionIdList?.forEach { idData ->
            val key = idData.key ?: return@forEach
            val momentOfKey = findAuctionId(key, auctionData, idData.ml.toInt())
                ?: return@forEach

            val result = Regex(idData.reg ?: return@forEach).findAll(momentOfKey).toList().firstOrNull()?.value
            if (result != null) {
                // Only the key text and double quotes are stripped, so any other separator in the
                // regex match stays in the result; an empty remainder moves on to the next entry.
                val finalResult = result
                    .replace(key, "")
                    .replace("\"", "")
                    .trim()

                if (finalResult.isNotBlank()) {
                    return finalResult
                }
            }
        }
        return null
    }

    private fun findAuctionId(key:String, json: String, length: Int): String? {
        val momentBegin = json.indexOf(key)
        // substring throws when fewer than length characters follow the key's start;
        // isAuctionMatched catches it, logs it and returns false without trying later entries.
        val momentEnd = length
        if (momentBegin>=0) {
            return json.substring(momentBegin,momentBegin+momentEnd)
        }
        return null
    }

}
