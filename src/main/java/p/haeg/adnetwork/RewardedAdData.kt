/*
 * Builds the feature tasks for one full-screen ad and tracks their names. The init block creates
 * each feature in a fixed order and registers the event data of every feature that provides it on
 * the event bus. It then starts a coroutine that passes the growing list of names to
 * FeatureDoneCollector. Callers reach two of the features through getFirstEventsFlow and
 * getFirstCreator. release cancels the collector and undoes the registrations before it releases
 * each feature and the params.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.abnormalads.AbNormalAdFlow
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdFlow
import com.mibefen.sdk.engine.features.ltv.LtvAdFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class RewardedAdData(
    var params: FeaturesParams?
) {

    private var job: Job? = null
    /**
     * Set to null by release, after which every lookup here returns null.
     */
    internal var featureFlows: MutableList<OneShotCallbackTask>? = mutableListOf()
        private set
    /**
     * addFeatureName replaces the list with a copy plus one name, so each addition is a new
     * StateFlow value; a slow collector may see only the latest list.
     */
    private val featureNames = MutableStateFlow<List<String?>>(mutableListOf())

    init {
        createAbNormalFlow()
        createLtvFlow()
        createHighCpmFlow()
        createFormatFlow()
        createClickThresholdFlow()
        // Must follow every create call so that all features already in featureFlows get their
        // events registered; startCollecting runs last.
        fillEventsData()
        startCollecting()
    }

    private fun fillEventsData() {
        featureFlows?.forEach { feature ->
            (feature as? EventsDataProvider)?.let {
                it.fillEventsData()
                params?.eventBus?.registerAll(it.eventsData)
            }
        }
    }

    private fun createLtvFlow() {
        // Unlike the other creators, this call is not guarded by params, so it still runs when
        // params is null and receives a null format.
        LtvAdFlow(params?.presentationAdFormat).create {
            addFeatureName(LtvAdFlow::class.simpleName)
        }?.let { feature -> featureFlows?.add(feature) }
    }

    private fun createAbNormalFlow() {
        params?.let {
            AbNormalAdFlow(it.presentationAdFormat).create {
                addFeatureName(AbNormalAdFlow::class.simpleName)
            }?.let { feature -> featureFlows?.add(feature) }
        }
    }

    private fun createHighCpmFlow() {
        params?.let {
            PlayerMuterEventsWrapper(
                it.coroutineScope,
                it.eventBus,
                it.playerMuter
            ).create {
                addFeatureName(PlayerMuterEventsWrapper::class.simpleName)
            }?.let { feature -> featureFlows?.add(feature) }
        }
    }

    private fun createClickThresholdFlow() {
        params?.let {
            ClickThresholdFlow(
                it.eventBus,
                it.coroutineScope,
                it.mediationSdk,
                it.adSdk,
                it.presentationAdFormat,
                it.displayActivityClassNameList,
                it.getForegroundClosableObject
            ).create {
                addFeatureName(ClickThresholdFlow::class.simpleName)
            }?.let { feature -> featureFlows?.add(feature) }
        }
    }

    private fun createFormatFlow() {
        params?.let {
            // Only INTERSTITIAL and REWARDED get a time-limit feature, and both are recorded under
            // the FullscreenAdTimeLimit name. Any other format adds nothing here, which leaves
            // hasCreator false.
            val adType: FullscreenAdTimeLimit? = when (it.presentationAdFormat) {
                AdFormat.INTERSTITIAL -> InterstitialAdRequest(
                    it.eventBus,
                    it.coroutineScope,
                    it.mediationSdk,
                    it.adSdk,
                    it.displayActivityClassNameList,
                    it.getForegroundClosableObject
                )

                AdFormat.REWARDED -> RewardedAdController(
                    it.eventBus,
                    it.coroutineScope,
                    it.mediationSdk,
                    it.adSdk,
                    it.displayActivityClassNameList,
                    it.adUnitId,
                    it.getForegroundClosableObject
                )
                else -> null
            }

            adType?.let { featureFlow ->
                featureFlow.create {
                    addFeatureName(FullscreenAdTimeLimit::class.simpleName)
                }?.let { feature -> featureFlows?.add(feature) }
            }
        }
    }


    /**
     * Both triggers do nothing when no matching feature was added, or after release.
     */
    internal fun triggerEventsFlow() = getFirstEventsFlow()?.closeWrapper()

    internal fun triggerCreator() = getFirstCreator()?.scheduleExpiry()

    private fun startCollecting() {
        job = CoroutineScopes.lazyScope.launch {
            // Collection runs in lazyScope until cancelJob; the collector receives this instance
            // and the scope of the launching coroutine.
            featureNames.collect(
                FeatureDoneCollector(
                    this@RewardedAdData,
                    this
                )
            )
        }
    }

    fun hasCreator(): Boolean {
        return getFirstCreator() != null
    }

    private fun addFeatureName(name: String?) {
        featureNames.value += name
    }

    fun cancelJob() {
        job?.cancel()
        job = null
    }

    internal fun getFirstEventsFlow(): PlayerMuterEventsWrapper? {
        // Returns the first match in the order init added the features.
        return featureFlows?.filterIsInstance<PlayerMuterEventsWrapper>()
            ?.getOrNull(0)
    }

    internal fun getFirstCreator(): FullscreenAdTimeLimit? {
        return featureFlows?.filterIsInstance<FullscreenAdTimeLimit>()
            ?.getOrNull(0)
    }

    fun release() {
        cancelJob()
        featureFlows?.also {
            // Each event provider is unregistered before releaseResources runs, and its events
            // list is emptied only if it is a MutableList.
            it.forEach { feature ->
                (feature as? EventsDataProvider)?.also { provider ->
                    params?.eventBus?.unregisterAll(provider.eventsData)
                    (provider.eventsData as? MutableList<*>)?.clear()
                }
                feature.releaseResources()
            }
        }
        featureFlows?.clear()
        // A second release finds featureFlows and params null and does nothing beyond cancelJob.
        featureFlows = null
        params?.release()
        params = null
    }
}
