/*
 * Decides whether a mediated ad came from the bid held in the params' DTB response.
 * extractMetaData needs a bid, a matching bid identifier and the format not being blocked for
 * AdSdk.AMAZON, and only then offers a banner adapter factory; other formats, or any failed check,
 * give null. The match compares the response's bid_identifier with an id cut from the ad's slot or
 * data string, using the key and length from the loader's string config.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AmazonBidLoader(
    val adNetworkParams: AdNetworkParams,
) : MetaDataExtractorFactory {

    fun hasBid(): Boolean = AmazonBidHelper.getDtbResponse(adNetworkParams) != null

    /**
     * The format counts as blocked when AdapterManager does not list it as supported for
     * AdSdk.AMAZON.
     */
    fun isAmazonBlocked(): Boolean = !AdapterManager.getDefaultInstance()
        .isFormatSupported(AdSdk.AMAZON, adNetworkParams.mediatorExtraData.format)

    // Checks whether the ad data contains the bid identifier of the Amazon bid response
    fun matchesBidIdentifier(metaDataExtractor: AdMetaDataExtractor<*>?): Boolean =
        try {
            // A missing response, bundle or extracted id, or a blank expected id, yields false;
            // exceptions are logged and also give false.
            AmazonBidHelper.getDtbResponse(adNetworkParams)?.run {
                renderingBundle?.getString("bid_identifier")
                    ?.takeUnless { it.isBlank() }?.let { expectedId ->
                        getBidIdentifier(metaDataExtractor)?.let {
                            // Uses contains, so the extracted id only has to include the expected
                            // one.
                            it.contains(expectedId)
                        } ?: false
                    } ?: false
            } ?: false
        } catch (e: Exception) {
            ErrorLogger.log(e)
            false
        }

    override fun extractMetaData(metaDataExtractor: AdMetaDataExtractor<*>?): AdapterFactory? =
        if (hasBid() && matchesBidIdentifier(metaDataExtractor) && !isAmazonBlocked()) {
            when (adNetworkParams.mediatorExtraData.format) {
                AdFormat.BANNER -> object : AdapterFactory {
                    override fun createAdapter(adNetworkParams: AdNetworkParams) = AmazonBannerAdapter(adNetworkParams)
                }
                else -> null
            }
        } else {
            null
        }

    fun getBidIdentifier(metaDataExtractor: AdMetaDataExtractor<*>?): String? =
        AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.AMAZON,
            adNetworkParams.mediatorExtraData.format
        )
            ?.let {
                // Only an AdNetworkConfigLoader can supply the key and the length; any other ad
                // object gives null.
                it as? AdNetworkConfigLoader
            }?.let { amazonAdLoader ->
                ((metaDataExtractor?.adSlot?.takeUnless { it.isBlank() }
                    ?: metaDataExtractor?.getData() as? String)?.takeUnless {
                    // The ad slot is preferred; a blank or missing slot falls back to getData when
                    // that is a String.
                    it.isBlank()
                }?.let { adSlot ->
                    amazonAdLoader.getStringConfig()?.let {
                        it.key?.let { key -> extractBidId(key = key, data = adSlot, idLength = it.ml.toInt()) }
                    }
                })
            }

    /**
     * Returns idLength characters starting at the first occurrence of key, so the key is part of
     * the result. For example, key "k=" in "a k=123" with length 5 gives "k=123"; no match gives
     * null.
     */
    fun extractBidId(key: String, data: String, idLength: Int): String? =
        data.indexOf(key, startIndex = 0).takeIf { it >= 0 }?.let {
            data.substring(it, it + idLength)
        }
}
