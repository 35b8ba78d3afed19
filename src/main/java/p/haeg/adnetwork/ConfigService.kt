/*
 * load calls the subclass hooks in a fixed order: a guard, a fresh-cache branch, then a suspended
 * request whose status picks parsing, a stop or a fallback, and finally onDataProcessed. Four
 * atomic flags hold the shared state: availability, a request guard, a forced refresh and whether
 * data was loaded.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A config the SDK downloads and caches in a file (block list, SDK config, A/B testing, wrapper
 * script). isUpToDate() is true while the cached copy is still fresh; then the cache is used
 * and nothing is requested. Otherwise the config is requested, decoded, checked, cached and
 * stored, and the result goes to the sync callback.
 */
abstract class ConfigService(val cacheFileConfig: CacheFileConfig) : AdLoadable {
    @JvmField
    protected val availability = AtomicBoolean(true)
    /**
     * load sets this and never clears it; only resetRequestInProgress, called by onLoadCompleted,
     * does, so until then each load returns null at once.
     */
    @JvmField
    protected val requestInProgress = AtomicBoolean(false)
    /**
     * When true, load downloads even if the cache is fresh; it is cleared after any response.
     */
    private val refreshNeeded = AtomicBoolean(false)
    private val loaded = AtomicBoolean(false)
    var currentRequest: CallbackRequest<*>? = null

    abstract fun isSdkAvailable(): Boolean
    abstract fun getRequestParams(): CallbackRequest<Any>
    abstract fun isValidData(decodedData: String): Boolean
    abstract fun decodeRawData(rawData: String): String
    abstract fun storeDecodedData(decodedStreamInMemoryData: String?)
    abstract fun isUpToDate(): Boolean
    open fun hasStoredData(): Boolean = false
    abstract fun onDataProcessed()
    abstract fun onDataStored()

    fun getAvailability(): AtomicBoolean = availability

    override fun start() = availability.set(true)
    override fun isReady(): Boolean = availability.get()
    open fun isAvailable(): Boolean = availability.get()
    open fun setAvailable(availability: Boolean) = this.availability.set(availability)
    open fun resetAvailability() = availability.set(false)
    open fun getCacheDurationMillis(): Long = 0
    override fun getTimeoutMillis(): Long = getCacheDurationMillis()
    open fun getRetryDelay(): Long = 0
    open fun isEncrypted(): Boolean = false
    open fun shouldLoad(): Boolean = true
    open fun isRequestInProgress(): Boolean = requestInProgress.get()
    open fun resetRequestInProgress() = requestInProgress.set(false)
    open fun onRequestStart() {}
    override fun onLoadCompleted() = resetRequestInProgress()

    fun setRefreshNeeded(needed: Boolean) = refreshNeeded.set(needed)
    fun isLoaded(): Boolean = loaded.get()

    override fun release() {
        currentRequest = null
    }

    /** Marks the cached copy as missing, so the next load downloads it again. */
    open fun reportMissingConfig() {
        SharedPrefs.getInstance().remove(cacheFileConfig.existencePrefKey)
        SharedPrefs.getInstance().remove(cacheFileConfig.lastCachingTimePrefKey)
    }

    override suspend fun load(callback: ResultCallback): Any? {
        if (!shouldLoad() || isRequestInProgress()) return null
        // All three must hold; a missing existence flag reads as false, so after
        // reportMissingConfig this branch is skipped.
        if (!refreshNeeded.get() && isUpToDate() && SharedPrefs.getInstance().getBoolean(cacheFileConfig.existencePrefKey, false)) {
            storeDecodedData(null)
            loaded.set(isSdkAvailable())
            onDataProcessed()
            return null
        }
        requestInProgress.set(true)
        onRequestStart()
        val (status, body) = request()
        // Cleared whatever the status, so a failed forced refresh does not force the next load
        // again.
        refreshNeeded.set(false)
        when (status) {
            ConfigStatus.SUCCESS -> handleResponse(body)
            ConfigStatus.FAILURE_AND_STOP -> {
                reportMissingConfig()
                // This path leaves loaded unchanged and records the stop in the shared syncResult;
                // onDataProcessed still runs.
                ConfigCoroutineSynchronizer.syncResult = ConfigStatus.FAILURE_AND_STOP
            }
            else -> {
                storeDecodedData(null)
                loaded.set(isSdkAvailable())
            }
        }
        onDataProcessed()
        return status
    }

    private fun handleResponse(body: String?) {
        try {
            val decoded = decodeRawData(body ?: "")
            if (isValidData(decoded)) {
                // saveFileFlag gets the cache file name and both pref keys that load and
                // reportMissingConfig read; it runs before storeDecodedData.
                SharedPrefs.getInstance().saveFileFlag(
                    cacheFileConfig.fileNameToCache,
                    decoded,
                    cacheFileConfig.existencePrefKey,
                    cacheFileConfig.lastCachingTimePrefKey
                )
                storeDecodedData(decoded)
                loaded.set(true)
                onDataStored()
                return
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        // Reached on invalid data or any Exception in the steps above.
        storeDecodedData(null)
    }

    /** Sends the config request and waits for its status and body. */
    private suspend fun request(): Pair<ConfigStatus, String?> = suspendCancellableCoroutine { continuation ->
        val request = getRequestParams()
        // Resumes only while the continuation is active, so a callback after cancellation or a
        // second callback is dropped.
        request.setCallback { status, message, _ ->
            if (continuation.isActive) continuation.resumeWith(Result.success(status to message))
        }
        AdRequestManager.getInstance().submit(request)
    }
}
