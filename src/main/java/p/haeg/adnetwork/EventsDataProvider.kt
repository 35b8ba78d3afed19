package p.haeg.adnetwork

/**
 * fillEventsData fills the list that getEventsData returns.
 */
interface EventsDataProvider {
    fun getEventsData(): List<EventBusParams<*>>
    fun fillEventsData()
}
