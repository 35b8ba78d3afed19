/*
 * Records when an ad loads and, once it is displayed, posts that timestamp holder on the event bus
 * as feature data. eventsData pairs the two lifecycle events with their handlers; releaseResources
 * unregisters them, resets and drops the holder, then calls finish, after which display events
 * post nothing.
 */
package p.haeg.adnetwork

class AdEventsHandler(private var eventBus: EventBus?) :
    OneShotCallbackTask(),
    EventsDataProvider {

    private var featureData: TimeValueHolder? = TimeValueHolder()

    override lateinit var eventsData: MutableList<EventBusParams<out Any>>

    init {
        // eventsData is lateinit, so it must be filled here before anything reads it.
        fillEventsData()
    }

    override fun fillEventsData() {
        eventsData = mutableListOf<EventBusParams<out Any>>().apply {
            add(
                EventBusParams(AdLifecycleEvent.ON_AD_LOADED, ::onAdLoaded)
            )
            add(
                EventBusParams(AdLifecycleEvent.ON_AD_DISPLAYED, ::onAdDisplayed)
            )
        }
    }

    private fun onAdDisplayed(data: Any?) {
        featureData?.let {
            eventBus?.post(AdLifecycleEvent.ON_FEATURE_DATA_PREPARED, it)
        }
    }

    private fun onAdLoaded(data: Any?) {
        featureData?.value = System.currentTimeMillis()
    }

    override fun releaseResources() {
        eventBus?.unregisterAll(eventsData)
        eventsData.clear()
        featureData?.reset()
        featureData = null
        finish()
    }

}
