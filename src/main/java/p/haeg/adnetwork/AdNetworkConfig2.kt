/*
 * Holds one ad network's configuration as Gson deserializes it: each JSON key named in
 * @SerializedName fills a private field, and read-only getters expose most of them. The object
 * entries are nullable config detail objects that stay null unless a value is assigned. The two
 * list entries are created empty. The class is open, so a subclass can build on these getters.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.annotations.SerializedName

open class AdNetworkConfig2 {

    @SerializedName("ad_data")
    private var adDataConfig: RefJsonConfigAdNetworksDetails? = null

    @SerializedName("p_data")
    private var pDataConfig: RefGenericConfigAdNetworksDetails? = null

    @SerializedName("ad_uuid")
    private var adUuidConfig: RefGenericConfigAdNetworksDetails? = null

    @SerializedName("p_uuid")
    private var pUuidConfig: RefGenericConfigAdNetworksDetails? = null

    @SerializedName("wv")
    private var webViewConfig: RefGenericConfigAdNetworksDetails? = null

    @SerializedName("a_dialog")
    private var adDialogConfig: RefGenericConfigAdNetworksDetails? = null

    @SerializedName("adpc")
    private var adPollerConfig: RefDynamicPollerConfigAdNetworksDetails? = null

    @SerializedName("e_c_dialog")
    private var errorCaptureDialogConfig: RefGenericConfigAdNetworksDetails? = null

    /**
     * Declared as val but still filled by Gson through reflection. getAdapterNames hands back this
     * same list instance rather than a copy.
     */
    @SerializedName("adapters")
    private val adapterNames: List<String> = emptyList()

    @SerializedName("ad_uuid_regex_list")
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
