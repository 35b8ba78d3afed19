package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Reads the section under the "interstitial" key through AdConfig.
 */
class InterstitialSecondaryConfig(obj: JSONObject?) : AdConfig(obj, ID) {
    private companion object {
        private const val ID = "interstitial"
    }
}
