/*
 * Hands the optional JSON source to AdNetworkConfigHolder under the "native" key.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class NativeAdConfig(source: JSONObject?) : AdNetworkConfigHolder(source, "native")
