/*
 * Gives typed reads from the JSON supplied by a JsonProvider, fetching it anew on every call. A
 * missing or mistyped key gets a fixed default. Every method synchronizes on the reader instance,
 * so reads through one reader never overlap.
 */
package p.haeg.adnetwork

import org.json.JSONArray
import org.json.JSONObject

class JsonConfigReader(val baseJsonConfig: JsonProvider) {
    @Synchronized
    private fun getRawJson(): JSONObject = baseJsonConfig.getJson()

    @Synchronized
    fun getJsonArray(key: String?): JSONArray = getRawJson().optJSONArray(key) ?: JSONArray()

    @Synchronized
    fun getJsonObject(key: String?): JSONObject = getRawJson().optJSONObject(key) ?: JSONObject()

    /**
     * The fixed defaults are 0L, "", false and 0.0; the OrDefault variants take the caller's
     * fallback instead.
     */
    @Synchronized
    fun getLong(key: String?): Long = getRawJson().optLong(key, 0L)

    @Synchronized
    fun getString(key: String?): String = getRawJson().optString(key, "")

    @Synchronized
    fun getBoolean(key: String?): Boolean = getRawJson().optBoolean(key, false)

    @Synchronized
    fun getDouble(key: String?): Double = getRawJson().optDouble(key, 0.0)

    @Synchronized
    fun getIntOrDefault(key: String?, fallback: Int): Int = getRawJson().optInt(key, fallback)

    @Synchronized
    fun getLongOrDefault(key: String?, fallback: Long): Long = getRawJson().optLong(key, fallback)

    @Synchronized
    fun getStringOrDefault(key: String?, fallback: String): String = getRawJson().optString(key, fallback)

}
