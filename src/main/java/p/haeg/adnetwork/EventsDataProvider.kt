/*
 * Exposes event bus parameters together with a step that fills them.
 */
package p.haeg.adnetwork

interface EventsDataProvider {
    val eventsData: List<EventBusParams<*>>
    fun fillEventsData()
}
