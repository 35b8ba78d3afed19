/*
 * Hooks into ad-revenue callbacks by registering a java.lang.reflect.Proxy as the impression-data
 * listener. It uses LevelPlay when those classes exist and falls back to IronSource otherwise.
 * createTracker builds an instance and calls registerLevelPlay. registerListener then loads the
 * SDK and listener classes, installs the proxy through the static addImpressionDataListener method
 * and enqueues the tracker in a queue shared by all instances. A tracker that ends up outside that
 * queue is unregistered and null is returned. Each onImpressionSuccess callback runs
 * extractRevenue, which maps the impression object through the configured revenueData rules and
 * posts the result on the event bus. When the scope's Job completes, the tracker is dequeued and
 * its listener is removed.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * Tracks impression/revenue callbacks from the LevelPlay or IronSource SDK
 * through a reflective impression data listener proxy.
 */
class ImpressionTracker(config: AdNetworkConfig7?, scope: CoroutineScope?) {

    /**
     * These three are set by registerListener and cleared by release; enqueueTracker requires all
     * of them to be non-null.
     */
    private var sdkClass: Class<*>? = null
    private var listenerClass: Class<*>? = null
    private var listenerProxy: Any? = null

    private var config: AdNetworkConfig7? = config
    private var scope : CoroutineScope? = scope

    init {
        this.scope?.let { scope ->
            scope.coroutineContext[Job]?.invokeOnCompletion {
                JsonUtils2.runCatchingLogged {
                    removeTracker(this@ImpressionTracker)
                }
            }
        }
    }

    companion object {
        private val trackers by lazy { ConcurrentLinkedQueue<ImpressionTracker>() }

        fun createTracker(
            config: AdNetworkConfig7?,
            scope: CoroutineScope?,
            eventBus: EventBus?
        ): ImpressionTracker? {
            // Returns null when neither SDK could be registered.
            return ImpressionTracker(config, scope).registerLevelPlay(eventBus)
        }

        private fun removeTracker(tracker: ImpressionTracker?) {
            tracker?.let {
                trackers.remove(tracker)
                it.removeListener()
            }
        }
    }

    fun isIronSourceAvailable(): Boolean {
        return ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.IronSource") &&
                ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.impressionData.ImpressionDataListener") &&
                ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.impressionData.ImpressionData")
    }

    fun release() {
        config = null
        listenerProxy = null
        listenerClass = null
        sdkClass = null
        scope = null
    }

    fun enqueueTracker() {
        if (sdkClass != null &&
            listenerClass != null &&
            listenerProxy != null) {
            trackers.add(this)
        }
    }

    fun removeListener() {
        JsonUtils2.runCatchingLogged {
            val removeMethod =
                sdkClass?.getMethod("removeImpressionDataListener", listenerClass!!)
            // Both the add and remove methods are static, hence the null receiver. When nothing
            // was registered, sdkClass is null, nothing is invoked and release still runs.
            removeMethod?.invoke(null, listenerProxy)
            release()
        }
    }

    fun registerLevelPlay(eventBus: EventBus?): ImpressionTracker? {
        return JsonUtils2.runCatchingLogged {
            // Any exception while registering with LevelPlay falls through to the IronSource
            // attempt, which overwrites the class fields.
            if (isLevelPlayAvailable()) {
                try {
                    registerListener(
                        "com.unity3d.mediation.LevelPlay",
                        "com.unity3d.mediation.impression.LevelPlayImpressionDataListener",
                        eventBus
                    )
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                    registerIronSource(eventBus)
                }
            } else {
                registerIronSource(eventBus)
            }

            // Queue membership is the success signal: enqueueTracker runs only after
            // addImpressionDataListener returned without throwing.
            if (!trackers.contains(this@ImpressionTracker)) {
                removeListener()
                null
            } else {
                this@ImpressionTracker
            }
        }
    }

    private fun registerIronSource(eventBus: EventBus?) {
        if (isIronSourceAvailable()) {
            registerListener(
                "com.ironsource.mediationsdk.IronSource",
                "com.ironsource.mediationsdk.impressionData.ImpressionDataListener",
                eventBus
            )
        }
    }

    fun isLevelPlayAvailable(): Boolean {
        return ClassAvailability.isClassAvailable("com.unity3d.mediation.LevelPlay") &&
                ClassAvailability.isClassAvailable("com.unity3d.mediation.impression.LevelPlayImpressionDataListener") &&
                ClassAvailability.isClassAvailable("com.unity3d.mediation.impression.LevelPlayImpressionData")
    }

    fun registerListener(sdkClassName: String, listenerClassName: String, eventBus: EventBus?) {
        // Class.forName throws when a class is absent; the availability checks above guard against
        // this.
        sdkClass = Class.forName(sdkClassName)
        listenerClass = Class.forName(listenerClassName)

        val addMethod = sdkClass?.getMethod("addImpressionDataListener", listenerClass!!)

        listenerProxy = Proxy.newProxyInstance(
            listenerClass?.classLoader,
            arrayOf(listenerClass),
        ) { obj, method, args ->
            run {
                // Object methods are answered here by identity, so the proxy can be added to and
                // removed from SDK listener collections. Other listener callbacks are ignored.
                return@run when (method.name) {
                    "onImpressionSuccess" -> {
                        extractRevenue(args?.get(0), eventBus)
                        null
                    }

                    "hashCode" -> System.identityHashCode(obj)
                    "equals" -> obj === args?.get(0)
                    "toString" -> "LevelPlayListener@${
                        Integer.toHexString(
                            System.identityHashCode(
                                obj
                            )
                        )
                    }"

                    else -> null
                }
            }
        }

        addMethod?.invoke(null, listenerProxy)
        enqueueTracker()
    }

    fun extractRevenue(impressionData: Any?, eventBus: EventBus?): RefJsonConfigAdNetworksDetails? {
        return JsonUtils2.runCatchingLogged {
            // Without revenueData config nothing is posted and the result is null.
            config?.revenueData?.let { refDetails ->

                AdDataExtractor2.extract(
                    ReflectionId.UNCACHEABLE,
                    impressionData,
                    refDetails.me,
                    refDetails.keys,
                    refDetails.md
                )?.let { jsonData ->
                    val json = JSONObject().apply {
                        // A missing currency defaults to "USD"; a missing revenue value is left
                        // out, since JSONObject refuses NaN.
                        put("currency", jsonData.optString("currency", "USD"))
                        // optDouble also parses numeric strings, so {"revenue":"0.02"} gives 0.02.
                        // A missing precision becomes "".
                        put("revenue", jsonData.optDouble("revenue").takeUnless { it.isNaN() })
                        put("precision", jsonData.optString("precision"))
                        put("lifetimeRevenue", jsonData.optDouble("lifetimeRevenue").takeUnless { it.isNaN() })
                    }
                    // The event is posted only when extraction produced JSON, yet refDetails is
                    // returned either way.
                    eventBus?.post(AdLifecycleEvent.ON_REVENUE_EXTRACTED, json)
                }
                refDetails
            }
        }
    }
}
