/*
 * Holds the block list document fetched by the config service and splits it into click domains,
 * domains, bidders, SDK settings and SDK config sections. Feature queries are answered from those
 * sections, with fixed defaults when a key is missing; flag paths are relative to sdk_settings.
 * Data arrives through storeDecodedData, which falls back to the locally cached file when the
 * download is empty, and the getters read whatever that call last assigned. Freshness compares the
 * stored last-update time against a delay that defaults to two hours. reportMissingConfig and
 * onDataStored flip the client_active flag that isAllowed reads.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.features.FeaturePriorityInfo
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

/**
 * The three strings name the cache file, the last-update preference and the file-exists
 * preference. storeDecodedData, isUpToDate and reportMissingConfig repeat the same literals, so
 * they must stay in step.
 */
class BlockListSettings :
    ConfigService(
        CacheFileConfig(
            "bl_ge.txt",
            "bl_last_update",
            "ge_bl_exist",
        ),
    ),
    JsonProvider {

    private var priorityInfo: FeaturePriorityInfo = FeaturePriorityInfo()
    private var sdkSettingsData: JSONObject = JSONObject()
    private var sdkConfigData: JSONObject = JSONObject()
    /**
     * Reads ff.fc.usan as an array of integer SDK ids. A missing path gives an empty list, and a
     * JSONException is logged and also yields an empty list.
     */
    val usedAdSdks: List<AdSdk>
        get() {
            val usedAdSdks = mutableListOf<AdSdk>()
            try {
                sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(Keys.FULL_COVERAGE)?.optJSONArray(Keys.USED_ADSDKS)?.let { usedAdSdksArray ->
                    for (index in 0 until usedAdSdksArray.length()) {
                        usedAdSdks.add(AdSdk.valueFrom(usedAdSdksArray[index] as Int))
                    }
                }
            } catch (e: JSONException) {
                ErrorLogger.log(e)
                return emptyList()
            }

            return usedAdSdks.toList()
        }

    /**
     * Reads ff.fc.mt, which is 15 when the value or any object on its path is absent.
     */
    val fcMinimumTime: Long
        get() =
            sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(Keys.FULL_COVERAGE)?.optLong(
                Keys.MINIMUM_INTERVAL_MIN,
                15,
            )
                ?: 15

    /**
     * Same parsing as usedAdSdks, but under ff.fcr.
     */
    val fcrAdSdks: List<AdSdk>
        get() {
            val usedAdSdks = mutableListOf<AdSdk>()
            try {
                sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(Keys.FULL_COVERAGE_REFRESH)?.optJSONArray(Keys.USED_ADSDKS)?.let { usedAdSdksArray ->
                    for (index in 0 until usedAdSdksArray.length()) {
                        usedAdSdks.add(AdSdk.valueFrom(usedAdSdksArray[index] as Int))
                    }
                }
            } catch (e: JSONException) {
                ErrorLogger.log(e)
                return emptyList()
            }

            return usedAdSdks.toList()
        }

    /**
     * Reads ff.fcr.mt, which defaults to 20.
     */
    val fcrMinimumTime: Long
        get() =
            sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(
                Keys.FULL_COVERAGE_REFRESH,
            )?.optLong(Keys.MINIMUM_INTERVAL_MIN, 20) ?: 20

    /**
     * Evaluated once, on first access, so a later storeDecodedData does not change the result. If
     * it is first read before any data is stored, it stays false.
     */
    private val ltvEnabled: Lazy<Boolean> =
        lazy {
            sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)
                ?.optJSONObject(Keys.LTV)?.optBoolean(Keys.ENABLED, false) ?: false
        }

    /**
     * Reads ff.ltv.th in seconds, then converts and caches it once: the default 600 s becomes
     * 600000 ms.
     */
    private val ltvThresholdMillis: Lazy<Long> =
        lazy {
            val thresholdSec =
                sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)
                    ?.optJSONObject(Keys.LTV)?.optLong(Keys.THRESHOLD_SEC, 600) ?: 600L
            TimeUnit.SECONDS.toMillis(thresholdSec)
        }

    /** Hours that cached ad data is kept (feature flag "cd", key "h"); 24 when not configured. */
    fun getCacheDurationHours(): Int =
        sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(Keys.CACHE_DURATION)?.optInt(Keys.HOURS, 24) ?: 24

    /** Days after which a stored ad record expires (feature flag "cd", key "ed"); 7 when not configured. */
    fun getExpiryDays(): Int =
        sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(Keys.CACHE_DURATION)?.optInt(Keys.EXPIRY_DAYS, 7) ?: 7

    /** Abnormal ads a creative may record before its count expires (feature flag "abn", key "l"); 5 when not configured. */
    fun getAbNormalLimit(): Int =
        sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(Keys.ABNORMAL)?.optInt(Keys.LIMIT, 5) ?: 5

    /**
     * Reads ff.sc.t, which is 24 when absent.
     */
    val scTimeoutHours: Int
        get() = sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(Keys.SINGLE_CAMPAIGN)?.optInt(
            Keys.TIMEOUT_HOURS,
            24,
        ) ?: 24

    /**
     * The raw parsed document, replaced with an empty object when parsing fails.
     */
    var blObjectData: JSONObject = JSONObject()
        private set
    var domainsData: JSONObject = JSONObject()
        private set
    var clickDomainsData: JSONObject = JSONObject()
        private set
    var biddersData: JSONObject = JSONObject()
        private set
    /**
     * Starts true and is cleared by onDataProcessed; callers reach it through getActiveState.
     */
    private val active = AtomicBoolean(true)

    fun getLtvThresholdMillis(): Long = ltvThresholdMillis.value

    val xModuleFlagsObject: JSONObject?
        get() = sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(Keys.X_MODULE_FLAGS)
    val dbmFlagsObject: JSONObject?
        get() = sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(Keys.DBM_FLAGS)
    val blVersion: String
        get() = blObjectData.optString(Keys.BL_VERSION)
    val domains: JSONObject
        get() = domainsData
    val featurePriority: FeaturePriorityInfo get() = priorityInfo
    val sdkConfig: JSONObject get() = sdkConfigData
    val sdkSettings: JSONObject get() = sdkSettingsData
    val clickDomains: JSONObject get() = clickDomainsData

    /**
     * Returns an empty object when the key is missing. It also returns one when the value is
     * present but is not an object; in that case the JSONException is reported to the crash
     * reporter and logged.
     */
    @Synchronized
    private fun getJsonObjectOrEmpty(
        jsonObj: JSONObject,
        jsonKey: String,
    ): JSONObject =
        try {
            if (jsonObj.has(jsonKey)) {
                jsonObj.getJSONObject(jsonKey)
            } else {
                JSONObject()
            }
        } catch (e: JSONException) {
            CrashReporter.INSTANCE.report(e, "saved_exception", ErrorCode.SDK_EXCEPTION, "exception", null)
            ErrorLogger.log(e)
            JSONObject()
        }

    /**
     * The cache lifetime equals the block-list delay: 7200000 ms (two hours), unless b_delay_time
     * is stored in SharedPrefs.
     */
    override fun getCacheDurationMillis(): Long = blockListDelay

    override fun decodeRawData(rawData: String): String = rawData

    /**
     * A null or empty download falls back to bl_ge.txt only when ge_bl_exist is set. Otherwise the
     * call returns and every section keeps its previous value.
     */
    override fun storeDecodedData(decodedStreamInMemoryData: String?) {
        val dataToUse =
            if (decodedStreamInMemoryData.isNullOrEmpty()) {
                if (SharedPrefs.getInstance().getBoolean(
                        "ge_bl_exist",
                        false,
                    )
                ) {
                    SharedPrefs.getInstance().readLocalFile(
                        "bl_ge.txt",
                        "ge_bl_exist",
                    )
                } else {
                    return
                }
            } else {
                decodedStreamInMemoryData
            }

        // The file read may itself return nothing, so an empty result still stops here.
        if (dataToUse.isNullOrEmpty()) return

        try {
            // Sections are assigned one after another from the same parsed object. If a step
            // throws, only blObjectData is reset, and sections already assigned keep their new
            // values.
            blObjectData = JSONObject(dataToUse)
            clickDomainsData = getJsonObjectOrEmpty(blObjectData, Keys.CLICK_DOMAINS_KEY)
            domainsData = getJsonObjectOrEmpty(blObjectData, Keys.DOMAINS_KEY)
            biddersData = getJsonObjectOrEmpty(blObjectData, Keys.BIDDERS_KEY)
            sdkSettingsData = getJsonObjectOrEmpty(blObjectData, Keys.SDK_SETTINGS)
            sdkConfigData = getJsonObjectOrEmpty(blObjectData, Keys.SDK_CONFIG)
            // Priorities under sdk_settings.p are deserialized with Gson; when they are absent,
            // the previous priorityInfo stays.
            sdkSettingsData.optJSONObject(Keys.SDK_PRIORITIES)?.let {
                priorityInfo =
                    Gson().fromJson(it.toString(), FeaturePriorityInfo::class.java)
            }
        } catch (e: Exception) {
            blObjectData = JSONObject()
            ErrorLogger.log(e)
        }
    }

    override fun getJson(): JSONObject {
        return blObjectData
    }

    /**
     * Only checks that the text parses as a JSON object; no section is required.
     */
    override fun isValidData(decodedData: String): Boolean =
        try {
            JSONObject(decodedData)
            true
        } catch (e: JSONException) {
            false
        }

    /**
     * && binds tighter than ||, so this is true when domains is non-empty, or when both the
     * document and the click domains are non-empty.
     */
    override fun isSdkAvailable(): Boolean =
        blObjectData.length() > 0 && clickDomainsData.length() > 0 || domainsData.length() > 0

    /**
     * Sets the inherited availability flag to false, so isReady reports false until that flag is
     * set again.
     */
    override fun start() {
        availability.set(false)
    }

    override fun isReady(): Boolean = availability.get()

    val blockListDelay: Long
        get() = SharedPrefs.getInstance().getLong(Keys.DELAY_TIME, 7200000L)

    override fun hasStoredData(): Boolean = false

    @Synchronized
    override fun onDataProcessed() {
        active.set(false)
    }

    /**
     * Paired with reportMissingConfig: a successful store marks the client active again and drops
     * the API key recorded when the client was marked inactive.
     */
    override fun onDataStored() {
        SharedPrefs.getInstance().putBoolean("client_active", true)
        SharedPrefs.getInstance().remove("client_last_key")
    }

    /**
     * The request is built once with the current API key and cached in currentRequest. Later calls
     * return that same object, even if the key changes.
     */
    override fun getRequestParams(): CallbackRequest<Any> {
        if (currentRequest == null) {
            val foregroundData = AdParams(false)
            currentRequest =
                BlocklistConfigRequest(
                    GlobalParams.apiKey,
                    foregroundData,
                    Any::class.java,
                    null,
                )
        }
        return currentRequest as BlocklistConfigRequest
    }

    /**
     * Clears the cache-exists flag so storeDecodedData will not fall back to the file. It also
     * marks the client inactive, so isAllowed returns false, and records the API key
     * asynchronously.
     */
    override fun reportMissingConfig() {
        super.reportMissingConfig()
        SharedPrefs.getInstance().putBoolean("ge_bl_exist", false)
        SharedPrefs.getInstance().putBoolean("client_active", false)
        SharedPrefs.getInstance().putStringAsync(
            "client_last_key",
            GlobalParams.apiKey,
        )
    }

    /**
     * A missing update time reads as 0, so the difference is the full current epoch time and the
     * data counts as stale. An update one hour ago, measured against the two-hour default, counts
     * as up to date.
     */
    override fun isUpToDate(): Boolean {
        val lastUpdate = SharedPrefs.getInstance().getLong("bl_last_update", 0)
        return System.currentTimeMillis() - lastUpdate < blockListDelay
    }

    val bidders: JSONObject get() = biddersData
    val isApsEnabled: Boolean
        get() =
            sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(Keys.APS)?.optBoolean(
                Keys.ENABLED,
                false,
            ) ?: false

    /**
     * Unlike the other flags, this one is read from sdk_config.apsm, not from sdk_settings.ff.
     */
    val isApsmEnabled: Boolean
        get() = sdkConfigData.optJSONObject(Keys.APSM)?.optBoolean(Keys.ENABLED, false) ?: false

    val isFcEnabled: Boolean
        get() = sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(
            Keys.FULL_COVERAGE,
        )?.optBoolean(Keys.ENABLED, false) ?: false

    val isFcrEnabled: Boolean
        get() = sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(
            Keys.FULL_COVERAGE_REFRESH,
        )?.optBoolean(Keys.ENABLED, false) ?: false

    val isScEnabled: Boolean
        get() = sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(
            Keys.SINGLE_CAMPAIGN,
        )?.optBoolean(Keys.ENABLED, false) ?: false

    val isAnalysisEnabled: Boolean
        get() =
            sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(Keys.ANALYSIS)
                ?.optBoolean(Keys.ENABLED, false) ?: false

    val isLtvEnabled: Boolean
        get() = ltvEnabled.value

    /**
     * Reads ff.ana.mna, 1000 when absent; analysisFailLimit below reads ff.ana.mof, with a default
     * of 7.
     */
    val analysisMaxCount: Int
        get() =
            sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(Keys.ANALYSIS)
                ?.optInt(Keys.ANALYSIS_MAX_ANALYZE_NUMBER, 1000) ?: 1000

    val analysisFailLimit: Int
        get() =
            sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(Keys.ANALYSIS)
                ?.optInt(Keys.ANALYSIS_MINIMUM_FAIL_TIMES, 7) ?: 7


    val isAbtEnabled: Boolean
        get() =
            sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(Keys.AB_TEST)
                ?.optBoolean(Keys.ENABLED, false) ?: false

    /** The block list is loaded, so the SDK has rules to work with. */
    fun isEnabled(): Boolean = isSdkAvailable()

    /** False once the server refused this account (403: inactive or over its impressions quota). */
    fun isAllowed(): Boolean = SharedPrefs.getInstance().getBoolean("client_active", true)

    fun isForceEnabled(): Boolean = featureFlag(Keys.FORCE_ENABLE)

    /** The interstitial (tli) and rewarded (tlr) time limits are switched on. */
    fun isInterstitialEnabled(): Boolean = featureFlag(Keys.TIME_LIMIT_INTERSTITIAL)

    fun isRewardedEnabled(): Boolean = featureFlag(Keys.TIME_LIMIT_REWARDED)

    val forceMute: Boolean get() = featureFlag(Keys.FORCE_MUTE)

    val autoMuteEnabled: Boolean get() = featureFlag(Keys.AUTO_MUTE)

    /**
     * Reads ff.<key>.e; a missing object anywhere on the path, or a missing e, gives false.
     */
    private fun featureFlag(key: String): Boolean =
        sdkSettingsData.optJSONObject(Keys.FEATURE_FLAGS)?.optJSONObject(key)?.optBoolean(Keys.ENABLED, false) ?: false

    fun getActiveState(): AtomicBoolean {
        return active
    }

    /**
     * JSON keys of the block list document. DELAY_TIME is instead a SharedPrefs key, read by
     * blockListDelay.
     */
    internal object Keys {
        const val CLICK_DOMAINS_KEY = "clkDomains"
        const val DOMAINS_KEY = "domains"
        const val BIDDERS_KEY = "bidders"
        const val SDK_SETTINGS = "sdk_settings"
        const val SDK_CONFIG = "sdk_config"
        const val SDK_PRIORITIES = "p"
        const val FULL_COVERAGE = "fc"
        const val FULL_COVERAGE_REFRESH = "fcr"
        const val USED_ADSDKS = "usan"
        const val FEATURE_FLAGS = "ff"
        const val ENABLED = "e"
        const val BL_VERSION = "b_ver"
        const val DELAY_TIME = "b_delay_time"
        const val MINIMUM_INTERVAL_MIN = "mt"
        const val AB_TEST = "abt"
        const val LTV = "ltv"
        const val THRESHOLD_SEC = "th"
        const val SINGLE_CAMPAIGN = "sc"
        const val TIMEOUT_HOURS = "t"
        const val ANALYSIS = "ana"
        const val ANALYSIS_MAX_ANALYZE_NUMBER = "mna"
        const val ANALYSIS_MINIMUM_FAIL_TIMES = "mof"
        const val X_MODULE_FLAGS = "x"
        const val DBM_FLAGS = "dbm"
        const val APS = "aps"
        const val APSM = "apsm"
        const val FORCE_ENABLE = "fe"
        const val FORCE_MUTE = "fm"
        const val AUTO_MUTE = "am"
        const val TIME_LIMIT_INTERSTITIAL = "tli"
        const val TIME_LIMIT_REWARDED = "tlr"
        const val CACHE_DURATION = "cd"
        const val HOURS = "h"
        const val EXPIRY_DAYS = "ed"
        const val ABNORMAL = "abn"
        const val LIMIT = "l"
    }
}
