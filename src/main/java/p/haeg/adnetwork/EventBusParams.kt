/*
 * Links a lifecycle event to a nullable callback that clearCallback drops.
 */
package p.haeg.adnetwork

data class EventBusParams<T>(
    val event: AdLifecycleEvent,
    var callback: ((T)-> Unit)?,
) {
    fun clearCallback() {
        callback = null
    }
}
