/*
 * Passes the given JSON and the "native" format name to AdNetworkConfig.
 */
package p.haeg.adnetwork

import org.json.JSONObject

internal class NativeAdJsonHolder(obj: JSONObject?) : AdNetworkConfig(obj, "native") {
}
