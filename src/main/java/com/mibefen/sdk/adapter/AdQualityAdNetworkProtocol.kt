package com.mibefen.sdk.adapter

import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Implemented per ad network so MibeFen can read winning bid details and be told when an ad is
 * blocked.
 */
interface AdQualityAdNetworkProtocol {

    /**
     * Provides [AdQualityAdNetworkProtocol] with the winning bid ad network details.
     *
     * @param mediationAdUnitId [String] - mediation ad unit id
     * @param adFormat - see [AdFormat],
     * @param mediationObject [Any] - mediation ad object
     *
     * @return [AdQualityAdNetworkProperties] - winning bid details
     */
    fun getWinningBid(
        mediationAdUnitId: String,
        adFormat: AdFormat,
        mediationObject: Any
    ): AdQualityAdNetworkProperties
    /**
     * Called when MibeFen has blocked an ad.
     * You should implement this callback to clear your cached ad object for this ad unit.
     * For example, you can call the destroy method of your ad, as it will no longer be secure to use this content
     *
     * @param mediationAdUnitId [String] - mediation ad unit id
     * @param adFormat [AdFormat],
     * @param mediationObject [Any] - ad network ad object
     * @param adNetworkUnitId [String] - winning bid ad network unit id
     * @param creativeId [String] - winning bid creativeId
     */
    fun onAdBlockedCleanCache(
        mediationAdUnitId: String,
        adFormat: AdFormat,
        mediationObject: Any,
        adNetworkUnitId: String,
        creativeId: String
    )

    /**
     * return [String] adapter name offered by MibeFen
     */
    fun adNetworkAdapterName(adFormat: AdFormat): String

    /**
     * return [String] - supported SDK version
     */

    fun getAdNetworkVersion(): String
}
