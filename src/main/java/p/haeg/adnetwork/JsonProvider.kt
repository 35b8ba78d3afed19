/*
 * Supplies a JSONObject on demand to holders of an implementation.
 */
package p.haeg.adnetwork

import org.json.JSONObject

interface JsonProvider {
    fun getJson(): JSONObject
}
