package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

class AdLoaderFactory(obj: JSONObject?) : AdNetworkConfig(obj, "rewarded"), ViewSizeProvider {

    var rmDetails: RefStringConfigAdNetworksDetails? = null
        private set

    /**
     * This second parse of the same obj under "rewarded" supplies the size values below.
     */
    private val config = AdConfigParser(obj, "rewarded")

    fun loadRmDetails() {
        // A missing "rm" block yields a default instance, so rmDetails is non-null after this
        // call.
        rmDetails = json.optJSONObject("rm")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
    }

    override fun loadAll() {
        // Base details load first, then the "rm" block.
        super.loadAll()
        loadRmDetails()
    }

    override fun getWidth(): Int {
        return config.width
    }

    override fun getHeight(): Int {
        return config.height
    }

    override fun getPadding(): Int {
        return config.padding
    }
}
