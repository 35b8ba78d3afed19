/*
 * Builds one abnormal_table row for a single ad out of lifecycle events. fillEventsData maps five
 * events (params ready, displayed, clicked, closed, blocked) to handlers. Each handler updates the
 * shared AbNormalAd under the instance lock and then queues a snapshot to AbNormalAdTracker on a
 * one-thread dispatcher. A close or a block ends the task with finish() once its snapshot's write
 * job completes, while releaseResources ends it at once.
 */
package com.mibefen.sdk.engine.features.abnormalads

import B5.N_2
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import p.haeg.adnetwork.AbNormalAdTracker
import p.haeg.adnetwork.AdLifecycleEvent
import p.haeg.adnetwork.AdParams
import p.haeg.adnetwork.AdapterManager
import p.haeg.adnetwork.CoroutineScopes
import p.haeg.adnetwork.EventBusParams
import p.haeg.adnetwork.EventsDataProvider
import p.haeg.adnetwork.GlobalParams
import p.haeg.adnetwork.OneShotCallbackTask

/**
 * Records one fullscreen ad in abnormal_table from its display on: a row whose ad never ends (no
 * close or block) is marked killed when the app comes back, and uploaded in a later session.
 */
class AbNormalAdFlow(private val adFormat: AdFormat? = null) : OneShotCallbackTask(), EventsDataProvider {
    /**
     * Assigned only in fillEventsData; reading it earlier throws, since it is lateinit.
     */
    override lateinit var eventsData: List<EventBusParams<*>>

    /**
     * The session UUID is fixed at construction, and a null format gives ad_format_class -1.
     */
    private val abNormalAd = AbNormalAd(pimp_id = GlobalParams.sessionUuid.toString(), ad_format_class = adFormat?.id ?: -1)

    // Single-threaded, so the writes of one ad run in order.
    private val abNormalDispatcher: CoroutineDispatcher = N_2.b().limitedParallelism(1)

    override fun fillEventsData() {
        eventsData = mutableListOf(
            EventBusParams(AdLifecycleEvent.ON_PARAMS_READY, this::onParamsReady),
            EventBusParams(AdLifecycleEvent.ON_AD_DISPLAYED, this::onAdDisplayed),
            EventBusParams(AdLifecycleEvent.ON_AD_CLICKED, this::onAdClicked),
            EventBusParams(AdLifecycleEvent.ON_AD_CLOSED, this::onAdClosed),
            EventBusParams(AdLifecycleEvent.ON_AD_BLOCKED, this::onAdBlocked),
        )
    }

    /**
     * Every handler locks the same instance, so a snapshot never catches another handler's writes
     * half done.
     */
    @Synchronized
    fun onParamsReady(params: AdParams?) {
        // With null params the row is not changed and no write is queued.
        params ?: return
        abNormalAd.imp_id = params.impressionUuid ?: ""
        abNormalAd.creative_id = params.creativeId ?: ""
        abNormalAd.unit_id = params.adUnitId ?: ""
        abNormalAd.ad_type = params.adSdk?.id ?: 0
        abNormalAd.ad_format = params.adFormat?.id ?: 0
        // A missing SDK gives an empty version rather than a lookup.
        abNormalAd.ad_network_ver = params.adSdk?.let { AdapterManager.getDefaultInstance().getSdkVersion(it) } ?: ""
        track()
    }

    @Synchronized
    fun onAdDisplayed(ad: Any?) {
        abNormalAd.display_time = System.currentTimeMillis()
        track()
    }

    @Synchronized
    fun onAdClicked(ad: Any?) {
        abNormalAd.clicked = true
        // clicked only flags that a click happened, while clicks counts every one (three clicks
        // give true and 3).
        abNormalAd.clicks += 1
        track()
    }

    @Synchronized
    fun onAdClosed(ad: Any?) {
        abNormalAd.closed = true
        abNormalAd.end_time = System.currentTimeMillis()
        // Display at 1000 ms and close at 6000 ms give a duration of 5000 ms.
        abNormalAd.duration = abNormalAd.end_time - abNormalAd.display_time
        track { finish() }
    }

    @Synchronized
    fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        abNormalAd.blocked = true
        // Reasons with ids 3 and 7 give "3,7", and null reasons give an empty string.
        abNormalAd.blocked_triggers = reasons?.joinToString(",") { it.id.toString() } ?: ""
        abNormalAd.blocked_time = System.currentTimeMillis()
        track { finish() }
    }

    /** The tracker writes the row once the ad is displayed and has its ids; a copy is queued. */
    private fun track(onWritten: (() -> Unit)? = null) {
        // Later handlers keep changing abNormalAd, so the queued job gets its own copy of the
        // fields as they are now.
        val copy = abNormalAd.copy()
        // invokeOnCompletion runs when the job ends, whether it succeeds, fails or is cancelled,
        // so close and block reach finish() either way.
        CoroutineScopes.lazyScope.launch(abNormalDispatcher) {
            AbNormalAdTracker.getInstance().track(copy)
        }.invokeOnCompletion { onWritten?.invoke() }
    }

    /**
     * Unlike close and block, this calls finish() directly instead of after a queued write
     * completes.
     */
    override fun releaseResources() {
        finish()
    }
}
