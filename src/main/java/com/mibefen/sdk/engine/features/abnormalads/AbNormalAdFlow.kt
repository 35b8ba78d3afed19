package com.mibefen.sdk.engine.features.abnormalads

import com.mibefen.sdk.engine.adformat.AdFormat
import p.haeg.adnetwork.AdLifecycleEvent
import p.haeg.adnetwork.EventBusParams
import p.haeg.adnetwork.EventsDataProvider
import p.haeg.adnetwork.OneShotCallbackTask

/** Per-ad abnormal-ad feature: done once the ad closes or is blocked. */
class AbNormalAdFlow(private val adFormat: AdFormat? = null) : OneShotCallbackTask(), EventsDataProvider {
    override lateinit var eventsData: List<EventBusParams<*>>

    override fun fillEventsData() {
        eventsData = mutableListOf(
            EventBusParams(AdLifecycleEvent.ON_AD_CLOSED) { _: Any? -> finish() },
            EventBusParams(AdLifecycleEvent.ON_AD_BLOCKED) { _: Any? -> finish() }
        )
    }

    override fun releaseResources() = finish()
}
