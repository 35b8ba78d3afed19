package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import e3.c

/**
 * Every field is filled from JSON under the short key in its annotation; an absent key leaves the
 * field null or empty.
 */
open class AdNetworkConfig2 {

    /**
     * Holds JSON-valued config, unlike the generic details used by most other fields.
     */
    @c("ad_data")
    private var adDataConfig: RefJsonConfigAdNetworksDetails? = null

    @c("p_data")
    private var pDataConfig: RefGenericConfigAdNetworksDetails? = null

    @c("ad_uuid")
    private var adUuidConfig: RefGenericConfigAdNetworksDetails? = null

    @c("p_uuid")
    private var pUuidConfig: RefGenericConfigAdNetworksDetails? = null

    @c("wv")
    private var webViewConfig: RefGenericConfigAdNetworksDetails? = null

    @c("a_dialog")
    private var adDialogConfig: RefGenericConfigAdNetworksDetails? = null

    /**
     * Poller settings use their own dynamic details type.
     */
    @c("adpc")
    private var adPollerConfig: RefDynamicPollerConfigAdNetworksDetails? = null

    /**
     * Read from JSON but has no getter here.
     */
    @c("e_c_dialog")
    private var errorCaptureDialogConfig: RefGenericConfigAdNetworksDetails? = null

    /**
     * Defaults to an empty list so callers never get null when the key is missing.
     */
    @c("adapters")
    private val adapterNames: List<String> = emptyList()

    /**
     * Also defaults to empty and has no getter here.
     */
    @c("ad_uuid_regex_list")
    private val adUuidRegexList: List<RefStringConfigAdNetworksDetails> = emptyList()

    fun getAdPollerConfig(): RefDynamicPollerConfigAdNetworksDetails? = adPollerConfig
    fun getAdDataConfig(): RefJsonConfigAdNetworksDetails? = adDataConfig
    fun getAdUuidConfig(): RefGenericConfigAdNetworksDetails? = adUuidConfig
    fun getAdapterNames(): List<String> = adapterNames
    fun getAdDialogConfig(): RefGenericConfigAdNetworksDetails? = adDialogConfig
    fun getPDataConfig(): RefGenericConfigAdNetworksDetails? = pDataConfig
    fun getPUuidConfig(): RefGenericConfigAdNetworksDetails? = pUuidConfig
    fun getWebViewConfig(): RefGenericConfigAdNetworksDetails? = webViewConfig

}
