/*
 * Runs a one-time SDK startup. initialize checks the publisher id and token from the API manager,
 * resets session storage and memory state, and hooks activity-destroy events once. It then asks
 * the server for app properties and parses styles. A three-value state guards re-entry: calls
 * after success succeed at once, and calls during a running init only queue their listener. A
 * failure at any stage sets the state back to not initialized, so a later call can retry. Every
 * outcome reaches the queued listeners through notifyListeners, which empties the queue as it
 * reports.
 */
package com.cymevia.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.cymevia.general.MemoryManager
import com.cymevia.general.assets_handling.AssetUtil
import com.cymevia.general.database.ServerConfigStorage
import com.cymevia.general.utils.ConstantDef
import com.cymevia.general.utils.KPLogger
import com.cymevia.general.utils.PropertiesObj
import com.cymevia.general.utils.SdkCookieManager
import com.cymevia.general.utils.StorageLife
import com.cymevia.general.utils.Utils
import com.cymevia.sdk.server.APIManager
import com.cymevia.sdk.server.APIResultCallback
import com.cymevia.sdk.server.ResultData
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

/**
 * The memory manager receives session resets on each init attempt and every activity-destroy event
 * once callbacks are registered.
 */
class SDKContext(val sdkType: SDKType, private val memoryManager: MemoryManager) {
    val TAG: String = SDKContext::class.java.simpleName
    /**
     * Reassigned on every initialize call, even ones that return early on state, so validateSDK
     * uses the manager passed most recently.
     */
    lateinit var apiManager: APIManager
    /**
     * Holds the application context, never the caller's Activity, set only by calls that get past
     * the state check.
     */
    private var mContext: Context? = null

    internal var state: SDKState = SDKState.notInitialized
    /**
     * Listeners waiting on the running init; being a set, a listener added twice during one round
     * is told only once.
     */
    internal val listeners = HashSet<SDKInitializationListener>()
    private var lifecycleCallbacksRegistered = false

    /**
     * Replaces the process-wide default cookie handler with one accepting every cookie; here it is
     * reached only after styles parse successfully.
     */
    internal fun initCookieManager() {
        val cookieManager = CookieManager()
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        CookieHandler.setDefault(cookieManager)
    }

    private fun notifyUserUsingDemoPublisherID(context: Context, publisher_id: String) {
        KPLogger.d(TAG, "notifyUserUsingDemoPublisherID")
        // Known demo publisher IDs
        when (publisher_id) {
            "5", "14428", "7", "8" -> {
                // A Toast must be shown on the UI thread, which only an Activity can post to here;
                // other contexts just log the notice.
                if(context is Activity) {
                    context.runOnUiThread {
                        Toast.makeText(context, "Notice ! You are using Demo PUBLISHER ID ! ${context.packageName}", Toast.LENGTH_LONG).show()
                    }
                }
                else {
                    KPLogger.e("Notice ! You are using Demo PUBLISHER ID ! , Package Name :${context.packageName}")
                }
            }
        }
    }

    /**
     * Registered once, by the first init that gets this far. Only destroy events are forwarded to
     * the memory manager.
     */
    private fun registerActivityLifecycleCallbacks(application: Application) {
        val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks{

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                memoryManager.onActivityDestroyed(activity)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

        }
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    /**
     * Throws on the first failed rule, and initialize turns the message into a listener error.
     * Example: a 49-character token fails; publisher id "12a" fails toLong while "-5" passes.
     */
    private fun validateParameters(context: Context?, publisher_id: String?, token: String?) {
        KPLogger.d(TAG, "validateParameters")
        if (context == null)
            throw RuntimeException("Context can't be null!")

        if (token == null || token.length > 48)
            throw RuntimeException("Invalid Security Token! Please recheck you security token..")

        if (publisher_id == null)
            throw RuntimeException("Invalid publisher id! Please check you publisher id..")

        try {
            publisher_id.toLong()
        } catch (e: NumberFormatException) {
            throw RuntimeException("Invalid publisher id! Please check you publisher id..")
        }
    }

    /**
     * The result arrives through callbacks, so state and listeners are set there; the catch only
     * covers exceptions thrown before initSDK returns.
     */
    private fun validateSDK(context: Context){
        KPLogger.d(TAG, "validateSDK")
        try {
            apiManager.initSDK(object : APIResultCallback<PropertiesObj>{
                override fun onFailed(responseCode: Int) {
                    state = SDKState.notInitialized
                    notifyListeners("Server response:$responseCode")
                }

                override fun onServerResult(result: ResultData<*>) {
                    // Success needs a successful status and PropertiesObj data; anything else goes
                    // to onFailed with the result's response code.
                    if (result.responseStatus != null && result.responseStatus.isSuccessful && result.data != null && result.data is PropertiesObj) {
                        val appProperties = result.data as PropertiesObj
                        ConstantDef.setDGM(appProperties.shouldEnableChromeDebug)
                        // Properties are stored before style parsing, so they remain stored even
                        // if parsing then fails.
                        ServerConfigStorage.getInstance().insertAppProperties(appProperties)

                        // The state becomes initialized only once styles parse; until then it
                        // stays initializing and new callers just queue.
                        AssetUtil.parseStyleAsync(context) { isSuccess ->
                            if(isSuccess){
                                state = SDKState.initialized
                                initCookieManager()
                                notifyListeners(null)
                            }else{
                                state = SDKState.notInitialized
                                notifyListeners("SDK init failed: Style Parser Error.")
                            }
                        }
                    } else {
                        onFailed(result.responseCode)
                    }
                }
            })
        } catch (e: Exception){
            KPLogger.e(TAG, "Error when trying to validateSDK: ${e.message}")
            state = SDKState.notInitialized
            notifyListeners("SDK init failed: Validation exception.")
        }
    }

    @Synchronized
    fun initialize(context: Context, apiManager: APIManager, listener: SDKInitializationListener) {
        this.apiManager = apiManager
        // Example: caller A finds notInitialized and starts the work; caller B arrives before the
        // server answers, sees initializing and only queues; both are told the single result.
        when(state) {
            SDKState.initialized -> {
                listener.onInitSuccess()
                return
            }
            SDKState.initializing -> {
                listeners.add(listener)
                return
            }
            SDKState.notInitialized -> {
                listeners.add(listener)
                state = SDKState.initializing
            }
        }

        // Stored as the application context so it can be cast to Application when lifecycle
        // callbacks are registered.
        mContext = context.applicationContext
        val publisher_id: String = apiManager.publisherId
        val token: String? = apiManager.token
        // Invalid parameters fail this init through the listeners, and a later call may retry.
        try {
            validateParameters(context, publisher_id, token)
        } catch (e: RuntimeException) {
            state = SDKState.notInitialized
            notifyListeners(e.message ?: "Invalid parameters")
            return
        }
        notifyUserUsingDemoPublisherID(context, publisher_id)

        try {
            Utils.preInitiate(context)
            // Session cookies and the memory manager's session are reset on every attempt that
            // passes validation, retries included.
            SdkCookieManager.resetStorage(context, null, StorageLife.SESSION)
            memoryManager.resetSession()
            // The flag stops retries from registering a second set of lifecycle callbacks.
            if (!lifecycleCallbacksRegistered) {
                registerActivityLifecycleCallbacks(mContext as Application)
                lifecycleCallbacksRegistered = true
            }
            validateSDK(context)
        } catch (e: Exception){
            KPLogger.e(TAG, "Error when trying to init SDK: ${e.message}")
            state = SDKState.notInitialized
            notifyListeners("SDK init failed: ${e.message}")
        }
    }

    /**
     * Tells each waiting listener the result once; they are dropped, so a retry only tells its own.
     */
    private fun notifyListeners(error: String?) {
        // Copying then clearing before calling out lets a listener call initialize again without
        // touching the collection being iterated; such a call joins a fresh round.
        val waiting = listeners.toList()
        listeners.clear()
        for (listener in waiting) if (error == null) listener.onInitSuccess() else listener.onInitError(error)
    }

    @Synchronized
    fun isInitialized(): Boolean {
        // False while initializing; true only after the server accepted and styles parsed.
        return state == SDKState.initialized
    }

    /**
     * Each constant pairs a display label with three backend endpoint URLs.
     */
    enum class SDKType(var label: String, var envUrl: String, var waterfallUrl: String, var analyticsUrl: String) {
        kidoz("Kidoz","https://sdk-api.vendor-a.example", "https://v.vendor-a.example/api/waterfall", "https://a.vendor-a.example/api/vast/"),
        prado("Prado","https://sdk-api.vendor-b.example", "https://v.vendor-b.example/api/waterfall", "https://a.vendor-b.example/api/vast/");
        companion object {
            /**
             * Matches the constant name exactly and case-sensitively; any other key, including a
             * label, falls back to the first constant.
             */
            fun fromString(key: String): SDKType {
                try {
                    return SDKType.valueOf(key)
                } catch (e: Exception) {
                    return kidoz
                }
            }

            /**
             * One label per constant, in declaration order.
             */
            fun getSdkLabels(): ArrayList<String> {
                val labels = ArrayList<String>()
                for (type in SDKType.values()){
                    labels.add(type.label)
                }
                return labels
            }
        }
    }

    internal enum class SDKState{
        initialized, initializing, notInitialized
    }
}
