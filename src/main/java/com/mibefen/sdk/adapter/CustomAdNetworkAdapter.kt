package com.mibefen.sdk.adapter

import com.mibefen.sdk.engine.AdSdk

/**
 * Plugs an ad network not covered by the built-in adapters into AdQualityAdNetworkProtocol.
 */
interface CustomAdNetworkAdapter {
    /**
     * Initialize the ad network ad services.
     */
    fun initAdQualityService(implAdQualityAdNetworkProtocol: AdQualityAdNetworkProtocol): Boolean

    /**
     * Returns Custom Ad Network’s adapter MibeFen adapter version.
     */
    fun getAdapterVersion(): String

    /**
     * Returns the custom ad network ID supported by the adapter.
     * @see AdSdk enum class for list of supported ad networks.
     */
    fun getCustomAdNetworkAdSdk(): AdSdk
}
