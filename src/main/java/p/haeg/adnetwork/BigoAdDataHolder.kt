/*
 * Pulls the creative ID and ad markup out of a Bigo Ad object handed in through a weak reference,
 * and remembers which kind of markup was found. setAdView reads the ad: banners look only for HTML
 * markup, while other formats try VAST first and fall back to HTML. Both paths go through
 * fetchRefData to AdMarkupExtractor. The result is exposed through adSlot (HTML) and adId (VAST),
 * with platform and refType telling which kind was found. release drops both markup strings but
 * keeps the ID and the types.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.Ad
import java.lang.ref.WeakReference

internal class BigoAdDataHolder(
    private val adFormat: AdFormat,
    private val config: AdNetworkConfigParser,
    private val dataRefId: BigoRefIdParams
) : AdMetaDataExtractor<Any>() {

    private var vastXml: String? = null
    private var htmlData: String? = null
    override var creativeId: String = ""
        private set
    private var dataType: CreativeType3 = CreativeType3.UNKNOWN
    private var dataSource: AdDataType = AdDataType.UNKNOWN

    override fun setAdView(adView: WeakReference<Any>) {
        // Nothing to do once the creative and its markup type are known
        if (creativeId.isNotBlank() && dataType != CreativeType3.UNKNOWN && dataSource != AdDataType.UNKNOWN) return

        // If the reference has already been cleared, nothing is set and the guard above stays open
        // for a later call.
        if (adView.get() != null) {
            ClassAvailability.isClassAvailable("sg.bigo.ads.api.Ad")
            (adView.get() as? Ad)?.let { ad ->
                creativeId = ad.creativeId ?: ""

                // Banners skip the VAST lookup entirely.
                if (adFormat == AdFormat.BANNER) {
                    loadHtmlData(ad)
                } else {
                    // VAST wins when found; HTML is tried only when the VAST result is null or
                    // blank.
                    if (!loadVastData(ad)) {
                        loadHtmlData(ad)
                    }
                }
            }
        }
    }

    override val metaDataSource: NativeAdType get() = NativeAdType.REWARDED_AD_VAST

    override val extractorName: String
        get() = creativeId

    override fun getData(): Nothing? {
        return null
    }

    override fun clearAdView() {
        // NO-OP
    }

    override val refType: AdDataType
        get() = dataSource

    override val platform: CreativeType3
        get() = dataType

    override val adSlot: String? get() = htmlData

    override val adId: String? get() = vastXml

    override fun release() {
        vastXml = null
        htmlData = null
    }

    /**
     * The types are set only on a non-blank result, so a miss leaves them UNKNOWN and setAdView
     * will retry on its next call.
     */
    private fun loadVastData(ad: Ad): Boolean {
        vastXml = fetchRefData(
            dataRefId.vastRefId,
            ad,
            config.vastData.key,
            config.vastData.md.toInt()
        )
        return if (!vastXml.isNullOrBlank()) {
            dataType = CreativeType3.VIDEO
            dataSource = AdDataType.VAST
            true
        } else false
    }

    private fun loadHtmlData(ad: Ad): Boolean {
        htmlData = fetchRefData(
            dataRefId.mraidRefId,
            ad,
            config.data.key,
            config.data.md.toInt()
        )
        // The second attempt reuses the same ref ID and md value, but passes config.data.reg in
        // place of config.data.key.
        if (htmlData.isNullOrBlank()) {
            htmlData = fetchRefData(
                dataRefId.mraidRefId,
                ad,
                config.data.reg,
                config.data.md.toInt()
            )
        }

        return if (!htmlData.isNullOrBlank()) {
            dataType = CreativeType3.HTML
            dataSource = AdDataType.MRAID
            true
        } else false
    }

    private fun fetchRefData(
        dataRefId: ReflectionId,
        ad: Ad,
        key: String?,
        md: Int
    ): String? {
        // Returns null when the extractor finds no match, which both loaders treat as a miss.
        return AdMarkupExtractor.extract(dataRefId, ad, key, md)?.value
    }

}
