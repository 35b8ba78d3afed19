package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

/** Unity interstitial config: the "interstitial" section, its "data" string as config. */
class UnityInterstitialAdapter(json: JSONObject?) : AdConfig(json, "interstitial") {
    /**
     * A getter rather than a stored value, so each read returns the base class's current data.
     */
    val config: RefStringConfigAdNetworksDetails get() = data
}
