package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base for network adapters: watches for the full-screen ad activity, relays lifecycle events on
 * the event bus, and listens for force-close warnings while an ad is shown.
 */
abstract class AdNetworkAdapter2(
    private val adNetworkParams: AdNetworkParams,
    private var features: RewardedAdData?
) : AdEventListener2 {

    private val activityClassChecker = FullScreenAdWatcher()

    private val impressionTracker: WebViewExtractor = WebViewExtractor()

    private var eventBus: EventBus = adNetworkParams.eventBus

    private var loaded = AtomicBoolean(false)


    /**
     * Display tracking starts at construction, using the mediator's format and the activity class
     * names from the features, which may be null.
     */
    init {
        val format = adNetworkParams.mediatorExtraData.getFormat()
        val classNameList = features?.params?.displayActivityClassNameList
        registerDisplayCallback(format, classNameList) { activity ->
            this@AdNetworkAdapter2.onAdActivityDisplayed(activity)
        }
    }

    fun getParams() = adNetworkParams

    fun getFeatures() = features

    /** Named plainly on the JVM, so the Java adapters start their web-view extraction through it too. */
    @JvmName("getImpressionTracker")
    internal fun getImpressionTracker() = impressionTracker

    fun getEventBus() = eventBus

    fun getLoadedFlag() = loaded

    fun getActivityClassNameList() = features?.params?.displayActivityClassNameList

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    open fun isActivityAllowed(activityClassNameList: List<String>?) = with(activityClassChecker) { activityClassNameList.containsFullScreenClass() }

    open fun onStart() {}

    open fun onStop2() {}

    open fun registerDisplayCallback(format: AdFormat, classNameList: List<String>?, onActivityDisplayed: ((Activity?) -> Unit)?) {
        activityClassChecker.start(format, classNameList, onActivityDisplayed?.let { f -> { a: Any? -> f(a as? Activity) } })
    }

    open fun notifyAdView(adNetworkView: Any?) {
        activityClassChecker.onAdViewAttached(adNetworkView)
    }

    override fun releaseFeatures() {
        features?.triggerCreator()
    }

    override fun onAdShown(adNetworkView: Any?) {
        onAdDisplayed(adNetworkView)
    }

    /**
     * Consumption is checked before the display event is posted, and the force-close listeners are
     * registered only once an ad has actually been shown.
     */
    fun onAdDisplayed(adNetworkView: Any?) {
        trackUserConsumption(adNetworkParams.mediatorExtraData.adObject)
        eventBus.post(AdLifecycleEvent.ON_AD_DISPLAYED, adNetworkView)
        notifyAdView(adNetworkView)
        registerForceCloseListeners()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        trackUserConsumption(adNetworkParams.mediatorExtraData.adObject)
        eventBus.post(AdLifecycleEvent.ON_AD_LOADED, adNetworkView)
    }

    override fun onAdClosed() {
        features?.triggerEventsFlow()
        eventBus.post(AdLifecycleEvent.ON_AD_CLOSED, null)
    }

    override fun onAdClicked() {
        eventBus.post(AdLifecycleEvent.ON_AD_CLICKED, true)
    }

    open fun resetDisplayTracker() {
        activityClassChecker.reset()
    }

    /**
     * Unregisters the same handlers that registerForceCloseListeners added; features are set to
     * null so the features calls elsewhere become no-ops after destroy.
     */
    override fun destroy() {
        resetDisplayTracker()
        eventBus.unregister(AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, ::beforeAdForceCloseTimeLimit)
        eventBus.unregister(AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, ::beforeAdForceCloseClickThreshold)
        adNetworkParams.release()
        impressionTracker.cancelExtraction()
        features?.release()
        features = null
    }

    fun registerForceCloseListeners() {
        // These use the params' event bus, while destroy unregisters through the eventBus field
        // read from the same params at construction.
        adNetworkParams.eventBus.collect(AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, ::beforeAdForceCloseTimeLimit)
        adNetworkParams.eventBus.collect(AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, ::beforeAdForceCloseClickThreshold)
    }

    open fun onAdActivityDisplayed(activity: Activity?) {
        eventBus.post(AdLifecycleEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

    fun trackUserConsumption(adNetworkView: Any?) {
        // The consumed event goes out on the global bus only for an ad the lifecycle registry
        // still reports as active.
        if (AdLifecycleObserverRegistry.isAdActive(adNetworkView)) {
            MibeFenInternal.eventBus.post(AdLifecycleEvent.APP_ON_USER_CONSUMED, adNetworkView)
        }
    }

    private fun beforeAdForceCloseTimeLimit(activity: Activity?) {
        adNetworkParams.eventsBridge?.callback?.reportTimeLimit(adNetworkParams)
    }

    private fun beforeAdForceCloseClickThreshold(activity: Activity?) {
        adNetworkParams.eventsBridge?.callback?.reportClicksThreshold(adNetworkParams)
    }


}
