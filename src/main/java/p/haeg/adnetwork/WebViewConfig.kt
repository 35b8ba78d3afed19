/*
 * Holds a JavaScript wrapper script that is loaded through ConfigService and cached in the local
 * file "wrapper.js", with a timestamp key and an existence flag. storeDecodedData takes fresh
 * data, or the cached file when the flag is set. buildWrapperScript then puts a JSON config,
 * including an autoMute flag, in place of the "#{cfg}" placeholder. isUpToDate compares the time
 * since the last update with a configurable delay, and release rebuilds the script from the cached
 * file.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class WebViewConfig :
    ConfigService(CacheFileConfig("wrapper.js", "sdk_w_last_update", "ge_sdk_w_exist")) {

    private var wrapperScript: String? = null

    /**
     * False until a non-empty script has been built.
     */
    override fun isSdkAvailable(): Boolean = wrapperScript?.let { it.isNotEmpty() } ?: false

    override fun getRetryDelay(): Long = 0

    override fun isValidData(decodedData: String): Boolean = true

    /**
     * Data is used exactly as received, and every decoded string counts as valid.
     */
    override fun decodeRawData(rawData: String): String = rawData

    override fun storeDecodedData(decodedStreamInMemoryData: String?) {

        // Null or empty input falls back to the cached file only when its flag is set; if the
        // result is still empty, the method returns and the previous script stays.
        val data = decodedStreamInMemoryData?.takeIf { it.isNotEmpty() } ?: run {
            if (SharedPrefs.getInstance().getBoolean("ge_sdk_w_exist", false)) {
                SharedPrefs.getInstance().readLocalFile("wrapper.js", "ge_sdk_w_exist")
            } else {
                null
            }
        }.takeIf { !it.isNullOrEmpty() } ?: return

        buildWrapperScript(data)
    }

    override fun onDataProcessed() = Unit

    override fun onDataStored() = Unit

    /**
     * Reports false whatever the file flag says.
     */
    override fun hasStoredData(): Boolean {
        return false
    }

    override fun isAvailable(): Boolean = getAvailability().get()

    fun getWrapperScript(): String? = wrapperScript

    private fun buildWrapperScript(wrapperJS: String) {
        // An empty input leaves the previous script unchanged.
        if (wrapperJS.isNotEmpty()) {
            val designerAutoMute = AHConfig
                .sdkHolder.getJsonObject("w_s").optJSONObject("c") ?: JSONObject()
            designerAutoMute.put("debug", false)
            val autoMuteFromLocalConfig = MibeFenInternal.sdkConfiguration?.isAutoMute() ?: false
            val blockListAutoMute = AHConfig.blockListConfig.forceMute
            val isAutoMuteEnabled = AHConfig.blockListConfig.autoMuteEnabled
            // Example: local auto-mute true, force-mute false and enabled true give true; with
            // enabled false the result is false whatever the other two are.
            designerAutoMute.put(
                "autoMute",
                (autoMuteFromLocalConfig || blockListAutoMute) && isAutoMuteEnabled
            )
            val wrapperJSWithConfig = designerAutoMute.toString()
            // Replaces every occurrence regardless of case; if the placeholder is absent, the
            // script is stored unchanged.
            wrapperScript = wrapperJS.replace("#{cfg}", wrapperJSWithConfig, ignoreCase = true)

        }
    }

    override fun getRequestParams(): CallbackRequest<Any> {
        // Created once on first call and reused after that.
        if (currentRequest == null)
            currentRequest = GeoEdgeSdkRequest(AdParams(false), Any::class.java, null)
        return currentRequest as GeoEdgeSdkRequest
    }

    override fun isUpToDate(): Boolean {
        val lastUpdateTime = SharedPrefs.getInstance().getLong("sdk_w_last_update", 0L)
        val wrapperCheckDelayTime = AHConfig
            .sdkHolder.getJsonObject("w_s").optLong("w_delay_time", 5 * 24 * 60 * 60 * 1000L)
        return System.currentTimeMillis() - lastUpdateTime < (wrapperCheckDelayTime)
    }

    override fun resetAvailability() = getAvailability().set(false)

    override fun release() {
        super.release()
        val data = SharedPrefs.getInstance().readLocalFile("wrapper.js", "ge_sdk_w_exist")
        buildWrapperScript(data)

    }
}
