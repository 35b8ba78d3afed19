package p.haeg.adnetwork

/**
 *  AdNetworkAdapterBase class for creating the selected ad network base and other supported ad network classes
 */
abstract class AdNetworkAdapterBase(val adNetworkParams: AdNetworkParams) {

    /**
     * Recomputed on every read, so toggling isActive switches between primary and fallback without
     * caching.
     */
    val adData: AdMetaDataExtractor<Any>?
        get() = if (adNetworkParams.isActive) createPrimaryAd() else createFallbackAd()

    abstract fun createPrimaryAd(): AdMetaDataExtractor<Any>?
    abstract fun createFallbackAd(): AdMetaDataExtractor<Any>?

}
