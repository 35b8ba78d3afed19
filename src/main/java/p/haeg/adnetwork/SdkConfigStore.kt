/*
 * Holds the SDK configuration JSON in config, filled through ConfigService hooks backed by the
 * sdk_c.json cache file. decodeRawData URL-decodes the "json" field of a raw response. isValidData
 * checks that the result parses, and storeDecodedData loads it or falls back to the cached file.
 * Freshness compares the sdk_c_last_update timestamp with a delay_time setting. Per-SDK sections
 * are read from the "adSdks" and "mediations" objects.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import java.net.URLDecoder
import org.json.JSONException
import org.json.JSONObject

class SdkConfigStore : ConfigService(
    CacheFileConfig(
        "sdk_c.json",
        "sdk_c_last_update",
        "ge_sdk_c_exist"
    )
), JsonProvider {

    /**
     * Starts empty, is replaced whole on each successful store, and is reset to empty when stored
     * text fails to parse.
     */
    var config: JSONObject = JSONObject()

    /**
     * Returns null when adSdks is absent or has no object for this SDK. A non-object adSdks throws
     * JSONException, which is logged.
     */
    fun getAdSdkJson(adSdk: AdSdk): JSONObject? {
        try {
            if (config.has("adSdks")) {
                return config.getJSONObject("adSdks")
                    .optJSONObject(adSdk.lowerCaseName)
            }
        } catch (e: JSONException) {
            ErrorLogger.log(e)
        }
        return null
    }

    /**
     * Judged only by the count of top-level keys in config.
     */
    override fun isSdkAvailable(): Boolean {
        return config.length() > 12
    }

    override fun getTimeoutMillis(): Long = 0

    /**
     * Lazily creates one request and reuses it. The cast throws if currentRequest holds another
     * type.
     */
    override fun getRequestParams(): CallbackRequest<Any> {
        if (currentRequest == null)
            currentRequest = SdkConfigRequest(AdParams(false), Any::class.java, null)
        return currentRequest as SdkConfigRequest
    }

    /**
     * False whenever the current request is not an SdkConfigRequest.
     */
    override fun hasStoredData(): Boolean {
        return (getRequestParams() as? SdkConfigRequest)?.isSdkConfigEnabled() ?: false
    }

    override fun isValidData(decodedData: String): Boolean {
        return try {
            JSONObject(decodedData)
            true
        } catch (e: JSONException) {
            false
        }
    }

    /**
     * Throws when rawData is not JSON or its "json" field is missing or empty. The version
     * preferences are written only on success.
     */
    override fun decodeRawData(rawData: String): String {
        val encoded: String = JSONObject(rawData).optString("json", "")
        if (encoded.isNotEmpty()) {
            val decoded = URLDecoder.decode(encoded, "utf-8")
            SharedPrefs.getInstance().putStringAsync("sdk_last_version", "2.31.1")
            SharedPrefs.getInstance().putStringAsync("p_last_version", GlobalParams.appVersionName)
            return decoded
        }
        throw Exception("Can not decode SdkConfigStore, something is wrong with config [$rawData] or with key [json]")
    }

    override fun storeDecodedData(decodedStreamInMemoryData: String?) {
        // Prefers non-empty in-memory data, then the cached file if its flag is set, else an empty
        // string.
        val decodedSt = decodedStreamInMemoryData?.takeIf { it.isNotEmpty() }
            ?: if (SharedPrefs.getInstance().getBoolean("ge_sdk_c_exist", false))
                SharedPrefs.getInstance().readLocalFile(
                    "sdk_c.json",
                    "ge_sdk_c_exist"
                )
            else ""

        // Empty input leaves config as it was.
        if (decodedSt.isEmpty())
            return
        try {
            config = JSONObject(decodedSt)
        } catch (e: JSONException) {
            // Clearing both flags stops the bad file from being read again and makes isUpToDate
            // report stale data.
            SharedPrefs.getInstance().remove("ge_sdk_c_exist")
            SharedPrefs.getInstance().remove("sdk_c_last_update")
            config = JSONObject()
            ErrorLogger.log(e)
        }
    }

    override fun isUpToDate(): Boolean {
        val lastUpdate = SharedPrefs.getInstance().getLong("sdk_c_last_update", 0)
        val delayTime =
            AHConfig.sdkHolder.getLongOrDefault("delay_time", 259200000L)
        // With no stored timestamp, lastUpdate is 0. The difference is then the full current epoch
        // time, which exceeds the default delay, so the data counts as stale.
        return System.currentTimeMillis() - lastUpdate < delayTime
    }

    fun getMediationJson(adSdk: AdSdk): JSONObject? {
        try {
            if (config.has("mediations")) {
                return config.getJSONObject("mediations")
                    .optJSONObject(adSdk.lowerCaseName)
            }
        } catch (e: JSONException) {
            ErrorLogger.log(e)
        }
        return null
    }

    override fun getJson(): JSONObject {
        return config
    }

    override fun onDataProcessed() {
        // Copies "e_s" into exp_sample, storing 0.0 when it is missing.
        SharedPrefs.getInstance().putDouble("exp_sample", config.optDouble("e_s", 0.0))
    }

    override fun isRequestInProgress(): Boolean {
        return requestInProgress.get()
    }

    override fun resetRequestInProgress() {
        // Clears the shared in-progress flag inherited from ConfigService.
        requestInProgress.set(false)
    }

    override fun onDataStored() {
        /*
            DO NOTHING
        */
    }
}
