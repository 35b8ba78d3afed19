/*
 * Defines a base extractor whose metadata properties all default to null or UNKNOWN, and whose
 * banner and content-id lookups return empty results. Subclasses override only what they can
 * supply, and must implement release and extractorName.
 */
package p.haeg.adnetwork

abstract class AdMetaDataExtractor<T : Any?> : AdViewHolder<T> {
    internal open val adVariant: ScarBiddingRedirectData?
        get() = null

    open val adId: String?
        get() = null

    open val adSlot: String?
        get() = null

    open val creativeId: String?
        get() = null

    open val metaDataSource: NativeAdType?
        get() = null

    open val refType: AdDataType
        get() = AdDataType.UNKNOWN

    open val platform: CreativeType3
        get() = CreativeType3.UNKNOWN

    open fun getBannerMetaData(objectToSearchIn: Any?): String {
        return ""
    }

    open fun getAdContentId(adView: Any?): String? {
        return null
    }

    abstract fun release()
    abstract val extractorName: String
}
