/*
 * Holds process-wide SDK state: the API base URL, a session id and start time, the app's package
 * and version, a launch counter and the WebView user agent. The user agent is resolved in this
 * order: the value in memory, then the cached "ua" preference (only when neither the SDK nor the
 * app version changed), then a fresh read from a WebView on the main thread, which is then
 * persisted. versionChanged is computed once, when the object is first touched, so SharedPrefs
 * must already be usable at that point.
 */
package p.haeg.adnetwork

import android.os.Build
import android.webkit.WebView
import com.mibefen.sdk.engine.MibeFen
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object GlobalParams {

    lateinit var apiKey: String

    /** The SDK's API base: the "mibefen.api.url" setting, else "https:" and the block list's scheme-relative "apiUrl". */
    @JvmStatic
    fun apiUrl(): String = System.getProperty("mibefen.api.url")
        ?: ("https:" + AHConfig.blockListHolder.getStringOrDefault("apiUrl", "//gw.adgateway.example/api/"))

    /**
     * Becomes true only after a WebView read or an updateUserAgent call; taking the value from the
     * preference cache leaves it false.
     */
    val userAgentSet = AtomicBoolean(false)
    val fetchStarted = AtomicBoolean(false)
    /**
     * Both lazy values are fixed at their first read; refreshSession reads them but does not
     * regenerate them.
     */
    val sessionUuid by lazy { UUID.randomUUID() }
    val startTime by lazy { System.currentTimeMillis() }
    /**
     * A null manufacturer counts as not Fujitsu.
     */
    val notFujitsu by lazy { !(Build.MANUFACTURER?.contains("fujitsu", true) ?: false) }
    val packageName by lazy { MibeFen.getContext()?.packageName }
    val appVersionName by lazy {
        // Null when there is no context, and an empty string when the package info has no
        // versionName.
        MibeFen.getContext()?.let { MibeFen.getContext()?.packageManager?.getPackageInfo(it.packageName, 0)?.versionName ?: "" }
    }
    val appVersionCode by lazy {
        MibeFen.getContext()?.let {
            val pi = it.packageManager?.getPackageInfo(it.packageName, 0)
            // Uses longVersionCode on API 28 and above, because versionCode is deprecated there.
            if (pi == null) null
            else if (Build.VERSION.SDK_INT >= 28) pi.longVersionCode else @Suppress("DEPRECATION") pi.versionCode.toLong()
        }
    }
    var launchCount = 0
    /**
     * Evaluated once at object initialisation, after the lazy delegates above exist, so
     * appVersionName can be read here.
     */
    val versionChanged = checkVersionChanged()

    var userAgent = ""

    /**
     * Stored values default to "0", so a first run always reports a change. For example, a stored
     * "2.31.1" with an equal stored app version gives false, and any mismatch gives true. A null
     * app version, when there is no context, never equals "0", so it also gives true.
     */
    fun checkVersionChanged(): Boolean {
        val currentSDKVersion = "2.31.1"
        val previousSDKVersion = SharedPrefs.getInstance().getString(
            "sdk_last_version",
            "0"
        )
        var fullChanged = false
        if (currentSDKVersion != previousSDKVersion) {
            fullChanged = true
        } else {
            val currentAppVersion = appVersionName
            val previousAppVersion = SharedPrefs.getInstance().getString(
                "p_last_version",
                "0"
            )
            if (currentAppVersion != previousAppVersion) {
                fullChanged = true
            }
        }
        return fullChanged
    }

    /**
     * Returns the count after the increment.
     */
    fun incrementLaunchCount() = ++launchCount

    fun refreshSession() {
        // On a background thread, done runs later on the main thread, so the session values are
        // read only after the user agent has been handled.
        fetchUserAgent {
            // reading the lazy values makes sure they are initialized
            sessionUuid
            startTime
        }
    }

    val isUserAgentMissing: Boolean get() = !userAgentSet.get()

    fun markFetchStarted() {
        // Only the first call changes the flag.
        fetchStarted.compareAndSet(false, true)
    }

    fun fetchUserAgent(done: () -> Unit) {
        when {
            userAgent.isNotEmpty() -> done()

            // The cached value is copied into userAgent even when done is not called through this
            // branch, becoming "" when the preference is missing.
            !versionChanged && SharedPrefs.getInstance().getString("ua", null).also {
                userAgent = it ?: ""
            } != null -> done()

            ClassAvailability.isMainThread() -> {
                loadUserAgentFromWebView()
                done()
            }

            // the WebView has to be created on the main thread
            else ->
                CoroutineScopes.lazyScope.launch(Dispatchers.Main) {
                    loadUserAgentFromWebView()
                    done()
                }
        }
    }

    private fun loadUserAgentFromWebView() {
        MibeFen.getContext()?.let { ctx ->
            try {
                // Any exception is logged and leaves userAgent unchanged. done is still called
                // afterwards.
                userAgent = WebView(ctx).settings.userAgentString
                SharedPrefs.getInstance().putStringAsync("ua", userAgent)
                userAgentSet.set(true)
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }
    }

    val sessionAgeSeconds
        get() = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime)

    fun updateUserAgent(newUserAgent: String?) {
        // Only the first non-empty value is taken. Once a WebView read or an earlier call has set
        // the flag, later values are ignored.
        if (!userAgentSet.get() && !newUserAgent.isNullOrEmpty()) {
            userAgentSet.set(true)
            userAgent = newUserAgent
            SharedPrefs.getInstance().putStringAsync("ua", userAgent)
        }
    }

}
