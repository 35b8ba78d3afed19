/*
 * Decides whether the current ad was served through Prebid and, if so, returns an adapter factory
 * for its format. It reads the in-app bidding object and extracts a map of Prebid cache keys from
 * it by reflection. It strips the "Prebid_" prefix from each cache id, then checks that a
 * candidate string contains "prebid" and at least one of those ids. The config loaded in init
 * supplies the reflection depth values (md) used by both lookups.
 */
package p.haeg.adnetwork

import android.util.ArrayMap
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class PrebidTargetingResolver(
    private val adNetworkParams: AdNetworkParams,
) : MetaDataExtractorFactory {

    private var config: AdNetworkConfig2? = null
    /**
     * The order of these keys sets the priority both in extractPrebidMap and in the fallback pass
     * of findPrebidCacheId.
     */
    private val cacheKeys = listOf(
        "hb_cache_id_local",
        "hb_cache_id",
        "hb_uuid",
    )

    init {
        loadConfig()
    }

    override fun extractMetaData(metaDataExtractor: AdMetaDataExtractor<*>?): AdapterFactory? {
        if (hasMetaData() && !isPrebidNotEnabled()) {
            val extractedMap = extractPrebidMap()
            val prebidMap: MutableMap<String, String> = mutableMapOf()

            cacheKeys.forEach { key ->
                val idValue = extractedMap[key] as? String
                // For example, "Prebid_abc123" becomes "abc123", and a value without the prefix is
                // kept as it is. A missing or non-string value becomes "" and is skipped by the
                // blank check.
                val prebidId = idValue?.removePrefix("Prebid_") ?: ""
                if (prebidId.isNotBlank()) {
                    prebidMap[key] = prebidId
                }
            }

            val adRef = metaDataExtractor?.getData() as? String
            val adSlot = metaDataExtractor?.adSlot
            // For NATIVE, the cache URL found in the ad markup is always used, even when the
            // extractor holds data or an ad slot. For other formats, the extractor data takes
            // precedence over the ad slot.
            val foundCacheId = when {
                adNetworkParams.mediatorExtraData.format == AdFormat.NATIVE -> findPrebidCacheId(prebidMap)
                adRef != null -> adRef
                adSlot != null -> adSlot
                else -> null
            }

            // A match needs both conditions. For example, a candidate "prebid-cache-abc123" with
            // the map value "abc123" matches. An empty prebidMap can never match, so the method
            // returns null.
            foundCacheId?.takeIf { it.contains("prebid", ignoreCase = true) }
                ?.let { url ->
                    if (prebidMap.values.any { id -> url.contains(id) }) {
                        return createFormatAdapter()
                    }
                }

        }
        return null
    }

    private fun extractPrebidMap(): ArrayMap<Any, Any> {
        val bidObject = InAppBiddingHelper.getBiddingObject(adNetworkParams)

        // The first cache key whose reflective lookup gives a non-empty map wins. With no bidding
        // object or no hit, an empty map is returned and no ids are collected.
        return bidObject?.let { bidObject ->
            cacheKeys.firstNotNullOfOrNull { key ->
                findPrebidMapValue(bidObject, key)?.takeIf { it.isNotEmpty() }
            }
        } ?: ArrayMap()

    }

    private fun hasMetaData() = InAppBiddingHelper.getBiddingObject(adNetworkParams) != null

    private fun isPrebidNotEnabled() = !AdapterManager.getDefaultInstance()
        .isFormatSupported(AdSdk.PREBID, adNetworkParams.mediatorExtraData.format)

    private fun loadConfig() {
        config =
            (AdapterManager.getDefaultInstance().getAdObject(
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.format
            ) as? PlayerConfigProvider)?.getConfigOwnerStore()
    }

    /**
     * The keys that already produced an id are tried first, then the remaining cache keys in list
     * order. Only a non-blank value beginning with "http" counts.
     */
    private fun findPrebidCacheId(prebidIdMap: Map<String, String>): String? {
        val keyPathList = prebidIdMap.keys
            .asSequence()
            .mapNotNull { key -> findPrebidCacheUrl(key)?.takeIf { it.isNotBlank() } }
            .firstOrNull()
            ?: cacheKeys
                .asSequence()
                .filter { key -> !prebidIdMap.containsKey(key) }
                .mapNotNull { key -> findPrebidCacheUrl(key)?.takeIf { it.isNotBlank() } }
                .firstOrNull()

        return keyPathList
    }

    /**
     * Any exception during the reflective lookup is logged and treated as no map, so
     * extractMetaData continues with an empty result. The cast checks only for ArrayMap, not its
     * type arguments.
     */
    private fun findPrebidMapValue(prebidData: Any, key: String): ArrayMap<Any, Any>? {
        return try {
            val value = ReflectionHelper.findByKey(
                ReflectionId.UNCACHEABLE,
                prebidData,
                key,
                config?.getPUuidConfig()?.md
            )
            val prebidObject = value?.value
            prebidObject as? ArrayMap<Any, Any>
        } catch (e: Exception) {
            ErrorLogger.log(e)
            null
        }
    }

    private fun createFormatAdapter(): AdapterFactory? {
        return when (adNetworkParams.mediatorExtraData.format) {
            AdFormat.BANNER -> BidderNetworkFactory("")
            AdFormat.INTERSTITIAL -> BidderAdapterProvider("")
            AdFormat.REWARDED -> BidderAdapterFactory("")
            AdFormat.NATIVE -> BidderInfo(InAppBiddingAdapterFactory(), "")
            else -> null
        }
    }

    private fun findPrebidCacheUrl(key: String): String? {
        // When config is missing, a depth of 0 is passed. A result that does not start with "http"
        // is discarded as null.
        return AdMarkupExtractor.extract(
            ReflectionId.GAM_PREBID_NATIVE_STRING,
            adNetworkParams.adRef,
            key,
            config?.getAdDataConfig()?.md ?: 0
        )?.value?.takeIf { it.startsWith("http") }
    }

}
