/*
 * Native-format configuration that passes its JSON and the name "native" to AdNetworkConfig9.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class NativeConfig(json: JSONObject?) : AdNetworkConfig9(json, "native")
