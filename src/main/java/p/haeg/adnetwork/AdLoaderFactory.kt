/*
 * Rewarded-format details that add an "rm" section to what AdDetails loads, and answer view size
 * and padding from an AdConfigParser2 built over the same JSON.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

class AdLoaderFactory(obj: JSONObject?) : AdDetails(obj, "rewarded"), ViewSizeProvider {

    var rmDetails: RefStringConfigAdNetworksDetails? = null
        private set

    private val config = AdConfigParser2(obj, "rewarded")

    fun loadRmDetails() {
        rmDetails = details.optJSONObject("rm")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
    }

    /**
     * The base sections load first; a missing "rm" object leaves a default instance rather than
     * null.
     */
    override fun loadAll() {
        super.loadAll()
        loadRmDetails()
    }

    override fun getWidth(): Int {
        return config.getWidth()
    }

    override fun getHeight(): Int {
        return config.getHeight()
    }

    override fun getPadding(): Int {
        return config.getPadding()
    }
}
