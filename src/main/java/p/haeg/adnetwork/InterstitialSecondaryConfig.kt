package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Reads the section under the "interstitial" key through AdNetworkConfigParser.
 */
class InterstitialSecondaryConfig(obj: JSONObject?) : AdNetworkConfigParser(obj, ID) {
    private companion object {
        private const val ID = "interstitial"
    }
}
