package p.haeg.adnetwork

import B5.N_2
import android.view.ViewGroup
import com.mibefen.sdk.adapter.AdQualityAdNetworkProtocol
import com.mibefen.sdk.adapter.AdQualityAdapterManager
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.configuration.ConfigurationStore
import com.mibefen.sdk.configuration.TimeLimitConfig
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.InitializationFailureReason
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdFeature
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import com.mibefen.sdk.engine.listeners.AHRewardedAdDisplayListener
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

object MibeFenInternal {
    var isSessionFlag = false; private set
    var isBackgroundFlag = false; private set
    var retryCount: Int = 0; private set
    val initStartedFlag = AtomicBoolean(false)
    val initCompletedFlag = AtomicBoolean(false)
    /**
     * Idle means the configuration flow has not been started and no foreground reload has run yet.
     */
    fun isIdle(): Boolean = !initStartedFlag.get() && !initCompletedFlag.get()
    var sdkConfiguration: AHSdkConfiguration? = null; private set
    val adStore: AdRegistry<AdLifecycleHandler> = AdRegistry()
    var adQualityManager = AdQualityAdapterManager()
    val metricsTracker: AdTimeoutManager by lazy { AdTimeoutManager() }
    val clickThreshold: ClickThresholdFeature by lazy { ClickThresholdFeature() }
    /**
     * Evaluated once on first access, so later changes to isDebugMode or the stored sample value
     * do not affect it; debug mode always disables sampling.
     */
    val isSamplingEnabled: Boolean by lazy {
        !isDebugMode && ClassAvailability.isSampled(SharedPrefs.getInstance().getFloat("exp_sample", 0f))
    }
    val defaultState: HighCpmFeature by lazy { HighCpmFeature() }
    var isDebugMode: Boolean = false; private set
    var initializationListener: OnMibeFenInitializationCompleteListener? = null; private set
    fun resetInitializationListener(listener: OnMibeFenInitializationCompleteListener?) {
        initializationListener = listener
    }
    var rewardedAdDisplayListener: AHRewardedAdDisplayListener? = null; private set
    var adNetworkProtocols: MutableMap<AdSdk, AdQualityAdNetworkProtocol> = HashMap(); private set
    var isBlacklistAbsent: Boolean = false; private set
    var eventBus: EventBus = EventBus(CoroutineScopes.lazyScope); private set
    private const val INTERSTITIAL_TIME_LIMIT_DEFAULT = 20
    private const val REWARDED_TIME_LIMIT_DEFAULT = 40
    /** Time limits for Interstitial and Rewarded ad formats. */
    val timeLimits: Map<AdFormat, TimeLimitConfig> by lazy {
        // Interstitial defaults to 20 and rewarded to 40; other formats have no entry in this map.
        mapOf(
            AdFormat.INTERSTITIAL to TimeLimitConfig(AdFormat.INTERSTITIAL)
                .appendConfig(INTERSTITIAL_TIME_LIMIT_DEFAULT, emptyArray()),
            AdFormat.REWARDED to TimeLimitConfig(AdFormat.REWARDED)
                .appendConfig(REWARDED_TIME_LIMIT_DEFAULT, emptyArray()),
        )
    }
    /**
     * Both formats start disabled, and formats outside this map always read as disabled.
     */
    val adFormatEnabled: MutableMap<AdFormat, Boolean> by lazy {
        mutableMapOf(
            AdFormat.INTERSTITIAL to false,
            AdFormat.REWARDED to false,
        )
    }
    /**
     * Global exception handler listener that reports uncaught exceptions
     * to the crash reporting system and sends pending crash reports on clean.
     */
    val exceptionHandler = object : AppExceptionHandler.Listener {
        override fun onUncaught(exception: Throwable) {
            CrashReporter.INSTANCE.reportCrash(Exception(exception))
        }
        override fun onClean() {
            CrashReporter.INSTANCE.sendCrashes(null)
        }
    }

    /**
     * Callback invoked when the SDK configuration flow reports its status.
     * Handles configuration loading, module bootstrapping,
     * tracker initialization, lifecycle registration, and cleanup.
     */
    private val initCallback = object : ResultCallback {
        override fun onResult(result: ConfigStatus?) {
            // A null status is ignored entirely, including the reset of initCompletedFlag at the
            // end.
            result?.let {
                GlobalParams.markFetchStarted()

                when (result) {
                    ConfigStatus.SUCCESS_PERIODIC -> {
                        // A periodic success only drops cached ad references; the full bootstrap
                        // below runs just for SUCCESS.
                        initStartedFlag.set(true)
                        clearAdReferences()
                    }

                    ConfigStatus.FAILURE_AND_STOP -> {
                        // Stopping clears initStartedFlag, so isIdle can become true again once
                        // initCompletedFlag is also false.
                        initStartedFlag.set(false)
                        AdUnitRegistry.currentSettings = InitState.Failed(InitializationFailureReason.CONFIG_FAILED)
                        clearAllAds()
                        ClassAvailability.runIfAvailable {
                            initializationListener?.onFailure(InitializationFailureReason.CONFIG_FAILED)
                            resetInitializationListener(null)
                        }
                    }

                    ConfigStatus.SUCCESS -> {
                        ForegroundActivityManager.start()
                        AdUnitRegistry.currentSettings = InitState.Initialized
                        // Set before the rest of the bootstrap so isIdle already reports false
                        // while loading continues.
                        initStartedFlag.set(true)
                        loadConfiguration()
                        // Must follow loadConfiguration, because the remote flag overrides the
                        // debug value taken from the publisher configuration.
                        applyRemoteDebugFlag()
                        initTrackers()
                        // startIfAllowed runs only after the adapters finish reloading, so startup
                        // events see the reloaded adapters.
                        AdapterManager.getInstance(false).reload { startIfAllowed() }
                        releaseServices()
                        clearAdReferences()
                        exceptionHandler.onClean()
                        AdRequestManager.getInstance().stopAll()

                        SessionTracker.track(N_2.b())

                        // Notify the listener if mediation is integrated.
                        ClassAvailability.runIfAvailable {
                            if (adQualityManager.isMediationIntegrated()) {
                                // The listener is cleared after success so it is notified at most
                                // once per flow.
                                initializationListener?.onSuccess()
                                resetInitializationListener(null)
                            }
                        }

                        // Register foreground lifecycle event.
                        eventBus.collect<Boolean>(AdLifecycleEvent.APP_ON_FOREGROUND) {
                            reloadInternalResourcesIfWasInBackground(it)
                        }
                    }

                    else -> {}
                }

                // Clearing this lets the next foreground event run the reload in
                // reloadInternalResourcesIfWasInBackground once more.
                initCompletedFlag.set(false)
            }
        }
    }

    /** Installs a global uncaught exception handler for the SDK. */
    private fun installExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(AppExceptionHandler(exceptionHandler))
    }
    /** Applies the remote debug flag from blocking config. */
    private fun applyRemoteDebugFlag() {
        AHConfig.blockListConfig.sdkSettings.let { config ->
            isDebugMode = config.optBoolean("e")
        }
    }
    /**
     * Called when the app returns to foreground.
     * @param check Value delivered with the foreground event; not used.
     */
    private fun reloadInternalResourcesIfWasInBackground(check: Boolean?) {
        // The flag makes the reload run once per configuration result; later foreground events are
        // skipped until initCallback clears it.
        if (!initCompletedFlag.get()) {
            initCompletedFlag.set(true)
            if (needsConfigRefresh()) {
                AHConfig.blockListConfig.setRefreshNeeded(true)
            }
            // The A/B testing config is always marked for refresh, unlike the block list, which
            // depends on needsConfigRefresh.
            AHConfig.abTestingConfig.setRefreshNeeded(true)
            // Re-setting the same listener also wakes the configuration synchronizer.
            setInitializationListener(initializationListener)
            registerAnrListener(N_2.b())
        }
    }
    /**
     * Performs the first-time SDK initialization with a provided listener.
     * @param appLaunchTime The timestamp of the app launch for tracking.
     * @param initializationListener Initialization callback to notify the caller.
     */
    fun initializeSdk(appLaunchTime: Long, initializationListener: OnMibeFenInitializationCompleteListener?) {
        // A missing preference reads as false, so the blacklist counts as absent by default.
        isBlacklistAbsent = !SharedPrefs.getInstance().getBoolean("ge_bl_exist", false)
        AdUnitRegistry.currentSettings = InitState.Initializing
        setEnabled()
        registerAnrListener(N_2.b())
        GlobalParams.refreshSession()
        // The default uncaught exception handler is installed on the executor rather than the
        // calling thread.
        TaskExecutor.getInstance().execute(SafeTask {
            installExceptionHandler()
        })
        SessionTracker.trackAppLaunch(appLaunchTime)
        // Must be last, because it starts the configuration flow that drives initCallback.
        initializeWithListener(initializationListener)
    }
    /** Sends startup events if the SDK is enabled for the current package. */
    fun startIfAllowed() {
        // Both startup events are skipped unless the SDK is enabled for this package.
        if (ClassAvailability.isEnabledFor(MibeFen.getContext(), GlobalParams.packageName)) {
            sendPimpEvent()
            UanManager.sendUanEvents()
            AbnormalAdManager.sendData(N_2.b())
        }
    }
    fun sendPimpEvent() {
        // Skip the PIMP event unless the blacklist is absent or the PIMP error criterion is enabled.
        if (!isBlacklistAbsent && !ErrorReporter.isEnabled(ErrorCode.PIMP)) return

        CoroutineScopes.lazyScope.launch(N_2.a()) {
            EndPointBinder.attachCallback(PimpConfigRequest<Any>())
        }
    }
    /**
     * Checks whether the block list configuration or version requires a refresh.
     * @return `true` if the block list configuration should be refreshed.
     */
    private fun needsConfigRefresh(): Boolean = !AHConfig.blockListConfig.isLoaded() || GlobalParams.versionChanged || !AHConfig.blockListConfig.isUpToDate()
    /** Initializes all periodic trackers with their defaults. */
    fun initTrackers() {
        metricsTracker.refresh()
        clickThreshold.refresh()
        defaultState.refresh()
    }
    /** Clears helper caches after full initialization. */
    private fun releaseServices() {
        ReflectionHelper.clear()
        AdDataCache.clear()
        AdMarkupExtractor.clear()
    }
    /** Removes all registered views and cached ad references. */
    fun clearAllAds() {
        adQualityManager.removeAllViews()
        adStore.destroyAll()
    }
    /** Loads the stored SDK configuration into memory, if there is one. */
    fun loadConfiguration() {
        ConfigurationStore.getStoredConfiguration()?.let {
            sdkConfiguration = it
        }
    }
    fun setInitializationListener(initializationListener: OnMibeFenInitializationCompleteListener?) {
        this.initializationListener = initializationListener
        ConfigCoroutineSynchronizer.wakeUpConfigSync()
    }
    fun setEnabled(enable: Boolean = false) {
        // Currently does nothing.
    }
    /** Returns the ad quality manager only when mediation is integrated. */
    fun getIntegratedAdQualityManager(): AdQualityAdapterManager? =
        if (adQualityManager.isMediationIntegrated()) adQualityManager else null
    fun setSdkConfiguration(publisherConfig: AHSdkConfiguration) {
        sdkConfiguration = publisherConfig
        // A missing debug section means debug mode is off.
        isDebugMode = publisherConfig.debug?.isDebug ?: false
    }

    /** Removes a single ad instance from all managers and observers. */
    fun removeAd(ad: Any?, adFormat: AdFormat) {
        // A null ad is ignored.
        ad ?: return
        // Only banners notify the lifecycle observers of closing before removal.
        if (adFormat == AdFormat.BANNER) {
            AdLifecycleObserverRegistry.notifyAdClosed(ad)
        }
        adQualityManager.removeAd(adFormat, ad)
        adStore.removeAd(adFormat, ad)
    }
    /** Removes multiple banner views from all managers. */
    fun removeBannerViews(listOfViews: List<ViewGroup>) {
        adQualityManager.removeBannerViews(listOfViews)
        adStore.removeBannerViews(listOfViews)
    }
    fun setRewardedAdDisplayListener(listener: AHRewardedAdDisplayListener?) {
        rewardedAdDisplayListener = listener
    }
    fun setRetryCount(count: Int) {
        retryCount = count
    }
    fun setSessionFlag(value: Boolean) {
        isSessionFlag = value
    }
    fun setBackgroundFlag(value: Boolean) {
        isBackgroundFlag = value
    }
    fun isAdFormatEnabled(adFormat: AdFormat): Boolean = adFormatEnabled[adFormat] ?: false

    fun setAdFormatEnabled(adFormat: AdFormat, enabled: Boolean) {
        adFormatEnabled[adFormat] = enabled
        // Trackers are re-initialized so they pick up the changed format state.
        initTrackers()
    }



    /**
     * Stores the listener and starts the SDK configuration flow.
     * @param initializationListener Optional callback notified when initialization completes.
     */
    fun initializeWithListener(initializationListener: OnMibeFenInitializationCompleteListener?) {
        this.initializationListener = initializationListener
        AHConfig.initialize(N_2.b(), N_2.a(), initCallback)
    }

    /** Clears ad references held by the mediation manager and the ad store. */
    fun clearAdReferences() {
        adQualityManager.directMediationAdReferences.clearAll()
        adStore.clearAll()
    }

    fun registerAdUnit(adUnitId: String?, adFormat: AdFormat) {
        adUnitId ?: return
        // With mediation integrated, ad units go to the mediation references, otherwise to the
        // local store; getAdResult reads from the same side.
        if (adQualityManager.isMediationIntegrated()) {
            adQualityManager.directMediationAdReferences.releaseAd(adUnitId, adFormat)
        } else {
            adStore.releaseAd(adUnitId, adFormat)
        }
    }
    fun getAdResult(ad: Any?, adFormat: AdFormat): AdResult {
        // A null ad yields UNKNOWN instead of a lookup.
        ad ?: return AdResult(AdStateResult.UNKNOWN)
        return if (adQualityManager.isMediationIntegrated()) {
            adQualityManager.directMediationAdReferences.getResultByObject(ad, adFormat)
        } else {
            // A String is treated as an ad unit id, not an ad instance.
            if (ad is String)
                adStore.getResultByAdUnitId(ad, adFormat)
            else
                adStore.getResultByObject(ad, adFormat)
        }
    }
}
