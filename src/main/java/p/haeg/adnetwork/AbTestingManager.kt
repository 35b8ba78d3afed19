/*
 * Loads, caches and serves an A/B test configuration as a JSON object through the ConfigService
 * lifecycle; the cache file name, last-request preference key and existence flag are passed to the
 * base class. Freshness is the last request time plus a "nextRequest" interval from
 * AHConfig.abTestingHolder, and loading only happens while the block list config is enabled.
 * Stored text is parsed into abTestConfig. onDataStored raises isFetching, so the next
 * onDataProcessed compares the new test id and group with those captured in isUpToDate and updates
 * the start timestamp. Accessors then read test id, group, per-format enablement and timing from
 * the parsed JSON.
 */
package p.haeg.adnetwork

import android.text.TextUtils
import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

class AbTestingManager
    : ConfigService(CacheFileConfig("abt.js", "sdkLastTimeRequest", "ge_sdk_abt_exist")),
    JsonProvider {

    // Empty until storeDecodedData parses something, and reset to empty on a parse failure, so
    // isSdkAvailable reports false in both cases.
    private var abTestConfig = JSONObject()
    // Previous test id and group, read from the holder in isUpToDate and compared in
    // onDataProcessed against the freshly stored config.
    private var testId = ""
    private var testGroup = ""

    // Set by onDataStored and cleared by onDataProcessed; only while it is set does
    // onDataProcessed compare ids and rebuild the request.
    private val isFetching: AtomicBoolean = AtomicBoolean(false)
    private val requestPending: AtomicBoolean = AtomicBoolean(false)

    override fun start() {
        availability.set(true)
    }

    override fun onRequestStart() {
        // Passing null makes storeDecodedData fall back to the cached file, so the last saved
        // config is in memory before a new response arrives.
        storeDecodedData(null)
    }

    override fun isReady(): Boolean {
        return availability.get()
    }

    override fun setAvailable(availability: Boolean) {
        if (!AHConfig.blockListConfig.isEnabled()) {
            this.availability.set(false)
        }
        this.availability.set(availability)
    }

    // The SDK counts as available only when the parsed config has at least one key.
    override fun isSdkAvailable() = abTestConfig.length() > 0

    override fun isEncrypted() = false

    override fun shouldLoad() = AHConfig.blockListConfig.isEnabled()

    override fun isUpToDate(): Boolean {
        AHConfig.run {
            // This early return skips the holder reads, so testId and testGroup keep their earlier
            // values.
            if (!blockListConfig.isEnabled()) return true
            // Captured here so that onDataProcessed can detect a changed test after a fetch.
            testId = abTestingHolder.getString("sdkTestId")
            testGroup = abTestingHolder.getString("sdkTestGroup")

            val currentTime = System.currentTimeMillis()

            // Up to date means the next request time is still in the future. A disabled block list
            // also counts as up to date.
            return if (getNextRequestTime() - currentTime > 0) {
                true
            } else {
                false
            }
        }
    }

    override fun getTimeoutMillis(): Long {

        // With the block list disabled, no wait is reported.
        if (!AHConfig.blockListConfig.isEnabled()) return 0

        val currentTime = System.currentTimeMillis()
        val nextRequestTime = getNextRequestTime()
        val timeDiff = nextRequestTime - currentTime

        // Clamped at zero: next request at 1,000 ms and now at 1,500 ms gives -500, returned as 0.
        return maxOf(timeDiff, 0L)
    }

    override fun getRequestParams(): CallbackRequest<Any> {
        // Built lazily and reused until onDataProcessed replaces it after a fetch.
        if (currentRequest == null) {
            currentRequest = AbTestingEndPoint(AdParams(true), Any::class.java, null)
        }
        return currentRequest as AbTestingEndPoint
    }

    override fun decodeRawData(rawData: String): String {
        // Data is not encrypted (see isEncrypted), so the raw text is used as is.
        return rawData
    }

    override fun storeDecodedData(decodedData: String?) {
        var decodedStreamInMemoryData = decodedData

        // Null or empty input loads the cached file, but only when the existence flag says one was
        // saved; otherwise the current config is kept.
        if (decodedStreamInMemoryData.isNullOrEmpty()) {
            if (!SharedPrefs.getInstance()
                    .getBoolean("ge_sdk_abt_exist", false)
            ) {
                return
            }
            decodedStreamInMemoryData = SharedPrefs.getInstance()
                .readLocalFile("abt.js", "ge_sdk_abt_exist")
        }

        // An empty cached file also leaves the current config unchanged.
        if (decodedStreamInMemoryData.isEmpty()) return
        try {
            abTestConfig = JSONObject(decodedStreamInMemoryData)
        } catch (e: JSONException) {
            SharedPrefs.getInstance().remove("ge_sdk_abt_exist")
            SharedPrefs.getInstance().remove("sdkLastTimeRequest")
            SharedPrefs.getInstance().remove("sdkTestStartTimestamp")
            abTestConfig = JSONObject()
            ErrorLogger.logException(e)
        }
    }

    override fun onDataStored() {
        isFetching.set(true)
    }

    override fun onDataProcessed() {
        if (isFetching.get()) {
            // Bookkeeping only runs for a changed test id, and the start timestamp restarts only
            // when the group also differs from the previous one.
            val abTestId = abTestConfig.optString("sdkTestId", "")
            if (testId != abTestId) {
                val abTestGroup = abTestConfig.optString("sdkTestGroup", "")
                if (testGroup != abTestGroup) {
                    SharedPrefs.getInstance().putLong("sdkTestStartTimestamp", System.currentTimeMillis())
                }
                // A config with neither an id nor a group means no test, so the existence flag and
                // the start timestamp are dropped.
                if (TextUtils.isEmpty(abTestId) && TextUtils.isEmpty(abTestGroup)) {
                    SharedPrefs.getInstance().remove("ge_sdk_abt_exist")
                    SharedPrefs.getInstance().remove("sdkTestStartTimestamp")
                }
            }
            isFetching.set(false)
            MibeFenInternal.initTrackers()
            // A fresh request object ensures the next fetch does not reuse the finished one.
            currentRequest = AbTestingEndPoint(AdParams(true), Any::class.java, null)
        }
    }

    override fun getJson(): JSONObject {
        return abTestConfig
    }

    // Only checks that the text parses as a JSON object; its content is not checked.
    override fun isValidData(decodedData: String): Boolean =
        try {
            JSONObject(decodedData)
            true
        } catch (_: JSONException) {
            false
        }

    fun getConfig(): JSONObject {
        return abTestConfig
    }

    fun getTestId(): String {
        return abTestConfig.optString("sdkTestId")
    }

    fun getTestGroup(): String {
        return abTestConfig.optString("sdkTestGroup")
    }

    fun getTestDetails(): JSONObject? {
        // Null when either nested object is missing.
        return abTestConfig.optJSONObject("b")?.optJSONObject("f")
    }

    fun getTestStartTimestamp(): Long {
        // Returns 0 when no test start was recorded.
        return SharedPrefs.getInstance().getLong("sdkTestStartTimestamp", 0L)
    }

    fun shouldCopyPublisherSettings(): Boolean {
        return abTestConfig.optBoolean("copyPublisherSettings")
    }

    fun isSilent(): Boolean {
        return abTestConfig.optBoolean("isSilent")
    }

    // Returns null if start timestamp is missing
    fun getHoursSinceTestStart(): Long? {
        val start = getTestStartTimestamp()
        if (start == 0L) return null
        // Partial hours are truncated: a start 9,000,000 ms before now gives 2.
        val diffMillis = System.currentTimeMillis() - start
        return TimeUnit.MILLISECONDS.toHours(diffMillis)
    }


    // A test is active only outside debug mode, with a non-empty test id and with the block list
    // enabled.
    fun isTestActive(): Boolean {
        return !MibeFenInternal.isDebugMode &&
                getTestId().isNotEmpty() &&
                AHConfig.blockListConfig.isEnabled()
    }

    // Only the interstitial and rewarded formats can be enabled; every other format returns false.
    fun isFormatEnabled(adFormat: AdFormat): Boolean {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> isEnabledFor("tli")
            AdFormat.REWARDED -> isEnabledFor("tlr")
            else ->  false
        }
    }

    // Requires an active test and an object under the format key in the test details whose "e"
    // flag is true; a missing level at any point yields false.
    private fun isEnabledFor(adFormatKey: String): Boolean {
        if (isTestActive()) {
            val details = getTestDetails()
            if (details != null) {
                val config = details.optJSONObject(adFormatKey)
                if (config != null && config.optBoolean("e")) {
                    return true
                }
            }
        }
        return false
    }

    private fun getNextRequestTime(): Long {
        AHConfig.abTestingHolder.let {
            // The interval is in seconds and defaults to 86400 (24 hours): a last request at 1,000
            // ms with the default gives 86,401,000 ms.
            val nextRequest = it.getLongOrDefault("nextRequest", 86400L)
            return getLastRequestTime() + TimeUnit.SECONDS.toMillis(nextRequest)
        }
    }

    private fun getLastRequestTime() =
        SharedPrefs.getInstance().getLong("sdkLastTimeRequest", 0L)

}
