package p.haeg.adnetwork

import java.util.concurrent.ConcurrentHashMap

/** Ad data read by reflection, kept per ad object until the config is reloaded. */
object AdDataCache {
    private val cache = ConcurrentHashMap<Int, Any>()

    /**
     * Drops every entry, so ad data read before a reload is never reused.
     */
    @JvmStatic
    fun clear() = cache.clear()
}
