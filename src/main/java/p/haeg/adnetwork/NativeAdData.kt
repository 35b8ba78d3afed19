package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Wrapper for JSON-based native ad data.
 * Passes "native" as the ad format name to [AdDetails].
 *
 * @param json JSON object containing native ad properties
 */
class NativeAdData(json: JSONObject?) : AdDetails(json, "native")
