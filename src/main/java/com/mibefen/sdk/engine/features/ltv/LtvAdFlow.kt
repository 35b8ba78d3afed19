/*
 * Records one ad's lifetime values in a shared LtvAd object and saves a snapshot after every
 * change. create builds the record only when LTV is enabled, and fillEventsData subscribes the
 * handlers to ad lifecycle events. Each synchronized handler changes the record and then calls
 * updateRecordInDB, which copies it and saves it on a one-at-a-time dispatcher. Close and block
 * events call finish only after their save completes, and releaseResources closes a banner that
 * was never closed before the flow finishes.
 */
package com.mibefen.sdk.engine.features.ltv

import B5.N_2
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import org.json.JSONObject
import p.haeg.adnetwork.AdLifecycleEvent
import p.haeg.adnetwork.AdLimitType
import p.haeg.adnetwork.AdapterManager
import p.haeg.adnetwork.CoroutineScopes
import p.haeg.adnetwork.EventBus
import p.haeg.adnetwork.EventBusParams
import p.haeg.adnetwork.EventsDataProvider
import p.haeg.adnetwork.LtvAdStorage
import p.haeg.adnetwork.OneShotCallbackTask
import p.haeg.adnetwork.AHConfig
import p.haeg.adnetwork.AdParams
import p.haeg.adnetwork.GlobalParams
import p.haeg.adnetwork.TimeValueHolder

/**
 * Tracks the lifetime values of an ad (clicks, display / close / loaded timestamps, revenue,
 * block triggers) and writes each update to the DB.
 */
class LtvAdFlow(private val adFormat: AdFormat? = null) : OneShotCallbackTask(), EventsDataProvider {
    /**
     * Assigned by fillEventsData; reading it earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var eventsData: List<EventBusParams<*>>

    /**
     * Stays null unless create ran with LTV enabled, and every handler skips its changes while it
     * is null.
     */
    private var ltvAd: LtvAd? = null
    /**
     * Kept so unregisterParamsForNativeAds can remove the same instance it registered.
     */
    private var nativeAdParamsEvent: EventBusParams<AdParams>? = null

    // Single-threaded dispatcher, so DB writes run one after another in order.
    private val ltvDispatcher: CoroutineDispatcher = N_2.b().limitedParallelism(1)

    @Synchronized
    internal fun onAdClicked(ad: Any?) {
        this.ltvAd?.let {
            it.ad_clicks += 1
            updateRecordInDB()
        }
    }

    @Synchronized
    internal fun onAdClosed(ad: Any?) {
        this.ltvAd?.let {
            it.ad_close_ts = System.currentTimeMillis()
        }
        // The callback runs after the save job completes, so finish never runs before the closing
        // timestamp is queued for writing.
        updateRecordInDB {
            finish()
            test(false)
        }
    }

    @Synchronized
    internal fun onAdDisplayed(ad: Any?) {
        this.ltvAd?.let {
            it.ad_display_ts = System.currentTimeMillis()
        }
        updateRecordInDB()
    }

    @Synchronized
    internal fun onFeatureDataPrepared(featureData: TimeValueHolder?) {
        // A null value changes nothing and triggers no save.
        if (featureData != null) {
            this.ltvAd?.let {
                // Overwrites the earliest time kept by onAdLoaded with the prepared value.
                it.ad_loaded_ts = featureData.value
            }
            updateRecordInDB()
        }
    }

    /**
     * Returns the current record or null. If the record is null, nothing is saved and the callback
     * never runs. If imp_id is blank because onParamsReady has not run yet, nothing is saved and
     * the callback runs at once.
     */
    private fun updateRecordInDB(dbUpdateCallback: (() -> Unit)? = null): LtvAd? {
        val ad = this.ltvAd
        ad?.let {
            if (!it.imp_id.isBlank()) {
                // The trigger set is copied so that changes made by later handlers cannot reach
                // the snapshot that the coroutine writes.
                val ltvAdCopy = it.copy(blocked_triggers = HashSet(it.blocked_triggers))
                CoroutineScopes.lazyScope.launch(ltvDispatcher) {
                    LtvAdStorage.saveLtvAd(ltvAdCopy)
                }.apply {
                    dbUpdateCallback?.let {
                        // invokeOnCompletion also fires when the job fails or is cancelled, so the
                        // callback runs even when the save does not succeed.
                        this.invokeOnCompletion { dbUpdateCallback.invoke() }
                    }
                }
            } else {
                dbUpdateCallback?.invoke()
            }
        }
        return ad
    }

    override fun create(onDoneCallback: () -> Unit): OneShotCallbackTask? {
        // With LTV disabled no record exists, and the task is not created.
        if (!AHConfig.blockListConfig.isLtvEnabled) {
            return null
        }
        ltvAd = LtvAd(GlobalParams.sessionUuid.toString())

        return super.create(onDoneCallback)
    }

    override fun fillEventsData() {
        val paramsList = mutableListOf<EventBusParams<out Any>>()

        // Native ads get no display, close or feature-data handlers. Their display time comes from
        // onParamsReady instead.
        if (adFormat != AdFormat.NATIVE) {
            paramsList.add(EventBusParams(AdLifecycleEvent.ON_AD_DISPLAYED, this::onAdDisplayed))
            paramsList.add(EventBusParams(AdLifecycleEvent.ON_AD_CLOSED, this::onAdClosed))

            paramsList.add(
                EventBusParams(
                    AdLifecycleEvent.ON_FEATURE_DATA_PREPARED, this::onFeatureDataPrepared
                )
            )
        }

        paramsList.add(EventBusParams(AdLifecycleEvent.ON_AD_LOADED, this::onAdLoaded))
        paramsList.add(EventBusParams(AdLifecycleEvent.ON_AD_BLOCKED, this::onAdBlocked))

        paramsList.add(EventBusParams(AdLifecycleEvent.ON_PARAMS_READY, this::onParamsReady))
        paramsList.add(
            EventBusParams(
                AdLifecycleEvent.ON_REVENUE_EXTRACTED, this::onRevenueExtracted
            )
        )

        paramsList.add(EventBusParams(AdLifecycleEvent.ON_AD_CLICKED, this::onAdClicked))
        eventsData = paramsList
    }

    @Synchronized
    fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        if (reasons == null) {
            return
        }

        this.ltvAd?.let {
            // Duplicate reasons collapse into one id.
            val reasonSet = reasons.map { r -> r.id }.toMutableSet()

            // For rewarded ads, replace app-experience block reasons with their rewarded-specific limit codes
            if (it.padf == AdFormat.REWARDED.id) {
                val codes = mapOf(
                    AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD.id to AdLimitType.REWARDED_TIME_LIMIT.code,
                    AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD.id to AdLimitType.REWARDED_CLICKS_THRESHOLD_BLOCKING.code
                )
                // For example, a rewarded ad blocked for APP_EXPERIENCE_FORCE_CLOSE_AD plus one
                // other reason ends up with REWARDED_TIME_LIMIT's code and that other id. padf is
                // set only by onParamsReady, so a block that arrives earlier keeps the plain ids.
                codes.forEach { (insane, normal) ->
                    if (reasonSet.remove(insane)) {
                        reasonSet.add(normal)
                    }
                }
            }
            // Replaces any triggers stored earlier rather than merging with them. A block also
            // counts as the close time.
            it.blocked_triggers = reasonSet
            it.ad_close_ts = System.currentTimeMillis()
        }
        // Finishes like onAdClosed but calls test with true.
        updateRecordInDB {
            finish()
            test(true)
        }
    }

    @Synchronized
    fun onAdLoaded(ad: Any?) {
        this.ltvAd?.let {
            val loadedTimestamp = System.currentTimeMillis()
            // In case the value is not set OR it is later than current value
            if (it.ad_loaded_ts == -1L || it.ad_loaded_ts >= loadedTimestamp) {
                // The value only moves earlier, so a later load event neither changes it nor
                // saves.
                it.ad_loaded_ts = loadedTimestamp
                updateRecordInDB()
            }
        }
    }

    @Synchronized
    fun onParamsReady(params: AdParams?) {
        if (params != null) {
            this.ltvAd?.let {
                // Setting imp_id is what allows updateRecordInDB to write at all.
                it.imp_id = params.impressionUuid.toString()
                it.creative_id = params.creativeId
                it.padf = params.adFormat.id
                it.mediation = params.mediationSdk.id.toInt()
                it.mediation_ver = AdapterManager.getDefaultInstance().getSdkVersion(params.mediationSdk)
                it.ad_network = params.adSdk.id.toInt()
                it.ad_network_ver = AdapterManager.getDefaultInstance().getSdkVersion(params.adSdk)
                // A revenue object without a "revenue" key stores 0.0.
                params.revenueData?.let { revenueData ->
                    it.revenue = revenueData.optDouble("revenue", 0.0)
                }
            }

            // For banner and native ads, the display timestamp is set to the loaded timestamp.
            if (this.ltvAd?.padf == AdFormat.BANNER.id || this.ltvAd?.padf == AdFormat.NATIVE.id) {
                // If no load time has been recorded yet, the display time becomes -1 as well.
                this.ltvAd?.ad_loaded_ts?.let { this.ltvAd?.ad_display_ts = it }
            }

            updateRecordInDB()
        }
    }

    @Synchronized
    fun onRevenueExtracted(revenueData: JSONObject?) {
        this.ltvAd?.let { ltvAd ->
            revenueData?.let {
                ltvAd.revenue = revenueData.optDouble("revenue", 0.0)
                // optString gives an empty string when "precision" is missing.
                ltvAd.precision = revenueData.optString("precision")
                updateRecordInDB()
            }
        }
    }

    /**
     * Adds a separate onParamsReady subscription on the given bus, outside eventsData.
     */
    fun registerParamsForNativeAds(eventBus: EventBus) {
        if (!AHConfig.blockListConfig.isLtvEnabled) {
            return
        }

        nativeAdParamsEvent = EventBusParams(AdLifecycleEvent.ON_PARAMS_READY, this::onParamsReady)

        eventBus.register(nativeAdParamsEvent as EventBusParams<out Any>)
    }

    override fun releaseResources() {
        this.ltvAd?.apply {
            // For an unclosed banner, onAdClosed stamps the close time, saves, and calls finish
            // from its save callback. The return here avoids calling finish twice. Every other
            // case finishes immediately.
            if (padf == AdFormat.BANNER.id && ad_close_ts == -1L) {
                // A banner that was never closed gets closed here, which also finishes the flow.
                onAdClosed(null)
                return
            }
        }
        finish()
    }

    fun unregisterParamsForNativeAds(eventBus: EventBus) {
        if (!AHConfig.blockListConfig.isLtvEnabled) {
            return
        }

        // Does nothing if no subscription was registered, and clearing the field makes a second
        // call a no-op.
        nativeAdParamsEvent?.let {
            eventBus.unregister(it)
            nativeAdParamsEvent = null
        }
    }

    fun test(blocked: Boolean) {}
}
